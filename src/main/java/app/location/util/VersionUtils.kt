package app.location.util

/**
 * 版本工具类
 */
class VersionUtils {

    companion object {

        /**
         * @param currentVersion：当前版本号
         * @param serverVersion：服务器版本号
         */
        fun isNewer(currentVersion: String?,
                    serverVersion: String?): Boolean {
            if (currentVersion == null || serverVersion == null)
                return false

            val arr1 = currentVersion.split("\\.".toRegex()).toTypedArray()
            val arr2 = serverVersion.split("\\.".toRegex()).toTypedArray()
            // Iterates over the server version's segment count; a current segment that is
            // missing counts as 0. The first differing segment decides, and equal segments give
            // false. Segments compare as numbers: current "1.2", server "1.10" gives 10 > 2, true.
            for (i in arr2.indices) {
                val current = Integer.valueOf(arr1.getOrElse(i) { "0" })
                val server = Integer.valueOf(arr2[i])
                if (server > current) return true
                if (server < current) return false
            }
            return false
        }
    }
}
