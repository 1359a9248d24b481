package app.network.hosts

object ApiHosts {
    // An unknown key leaves host unset, so reading it throws UninitializedPropertyAccessException.
    @JvmStatic
    fun hostFor(key: Int): String {
        // A lateinit local lets the when skip an else branch.
        lateinit var host: String
        when (key) {
            // Every host ends with "/", so appended paths need no separator.
            2 -> host = "https://backend.example/"
            3 -> host = "https://aip.baidubce.com/"
            4 -> host = "https://api.jisuapi.com/"
            5 -> host = "https://api.kuyinyun.com/"
        }
        return host
    }
}
