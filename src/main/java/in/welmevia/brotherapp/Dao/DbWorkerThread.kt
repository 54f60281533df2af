package `in`.welmevia.brotherapp.Dao

import android.os.Handler
import android.os.HandlerThread

class DbWorkerThread(name: String) : HandlerThread(name) {

    // Made on first use: getLooper() waits until start() has prepared the thread's looper.
    private val mWorkerHandler: Handler by lazy { Handler(looper) }

    fun postTask(task: Runnable) {
        mWorkerHandler.post(task)
    }
}
