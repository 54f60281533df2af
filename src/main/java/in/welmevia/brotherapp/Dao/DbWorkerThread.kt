package `in`.welmevia.brotherapp.Dao

import android.os.Handler
import android.os.HandlerThread

class DbWorkerThread(name: String) : HandlerThread(name) {

    private val mWorkerHandler: Handler by lazy { Handler(looper) }

    /**
     * Valid once start() has been called: the handler is made on first use, and getLooper() waits
     * until the thread's looper is ready, so a task posted right after start() is not lost.
     */
    fun postTask(task: Runnable) {
        mWorkerHandler.post(task)
    }
}
