/*
 * Fixed values shared across the app: the server base, the tracking service's intent actions and
 * its notification id.
 */
package `in`.welmevia.brotherapp.Helper

/**
 * SERVER_URL is read once, when this object is first used, and it must end in a slash because
 * RestClient appends api/ or sheets/ to it.
 */
object Constants {
    /**
     * Where the API and the sheet app are served; the system property "brotherapp.server" points
     * the app elsewhere.
     */
    val SERVER_URL: String = System.getProperty("brotherapp.server", "http://127.0.0.1:8085/")

    object ACTION {
        const val NOTIFICATION = "in.welmevia.brotherapp.action.notification"
        const val STARTFOREGROUND_ACTION = "in.welmevia.brotherapp.action.startforeground"
        const val STOPFOREGROUND_ACTION = "in.welmevia.brotherapp.action.stopforeground"
        const val PREV_ACTION = "in.welmevia.brotherapp.action.prev"
        const val PLAY_ACTION = "in.welmevia.brotherapp.action.play"
        const val NEXT_ACTION = "in.welmevia.brotherapp.action.next"
    }

    object NOTIFICATION_ID {
        const val FOREGROUND_SERVICE = 101
    }
}
