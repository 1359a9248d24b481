package app.location.util

/**
 * 版本工具类
 */
class VersionUtils {

    companion object BooleanCallback {

        /**
         * @param serverVersion：服务器版本号
         * @param currentVersion：当前版本号
         */
        fun isNewer(serverVersion: String?,
                    currentVersion: String?): Boolean {
            if (serverVersion == null || currentVersion == null)
                return false

            val sub = "\\."
            val sub1 = sub.toRegex()
            val arr1 = serverVersion.split(sub1).toTypedArray()
            val sub2 = "\\."
            val sub3 = sub2.toRegex()
            val arr2 = currentVersion.split(sub3).toTypedArray()
            val size = arr2.size
            // Iterates over the current version's segment count; a server segment that is
            // missing counts as 0. The first differing segment decides, and equal segments give
            // false. Segments compare as numbers: server "1.2", current "1.10" gives 10 > 2, true.
            for (i in 0 until size) {
                val service = Integer.valueOf(arr1.getOrElse(i) { "0" })
                val current = Integer.valueOf(arr2[i])
                if (current > service) return true
                if (current < service) return false
            }
            return false
        }
    }
}
