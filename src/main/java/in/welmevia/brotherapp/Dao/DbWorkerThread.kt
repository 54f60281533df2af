package `in`.welmevia.brotherapp.Dao

import android.os.Handler
import android.os.HandlerThread

class DbWorkerThread(name: String) : HandlerThread(name) {

    private lateinit var mWorkerHandler: Handler

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        mWorkerHandler = Handler(looper)
    }

    /**
     * Valid only after start() has run onLooperPrepared; earlier, the lateinit handler throws.
     */
    fun postTask(task: Runnable) {
        mWorkerHandler.post(task)
    }
}
