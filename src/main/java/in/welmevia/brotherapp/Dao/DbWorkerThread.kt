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
     * Valid after start(): getLooper() waits until the thread's looper is ready.
     */
    fun postTask(task: Runnable) {
        Handler(looper).post(task)
    }
}
