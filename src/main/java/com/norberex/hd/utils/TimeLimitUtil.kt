/*
 * Runs a countdown on a Handler, ticking every 1000 ms from a given start time toward an end time.
 * On each tick it reports a formatted remaining-time String, or an end signal, through one
 * optional TimeListener. start stores both times and restarts the loop, and stop halts it. Time
 * advances by adding 1000 to the stored copy, not by reading the clock.
 */
package com.norberex.hd.utils

import android.os.Handler

import java.util.Locale

class  TimeLimitUtil{

    /**
     * Created with no arguments, so ticks and listener callbacks run on the looper of the thread
     * that constructs this object.
     */
    private var handler: Handler = Handler()
    private var endTime : Long = 0
    private var mSystemTime : Long = 0

    private var run = true

    private var mTimeLitener : TimeListener?= null

    fun start(endTime: Long, systemTime: Long) {
        this.endTime = endTime
        this.mSystemTime = systemTime

        // Cancels any earlier loop first, so calling start twice leaves only one loop running.
        stop()
        run = true
        // The first tick runs on the next looper pass and reports the full remaining time before
        // any step.
        handler.post(runnable)
    }

    fun stop() {
        run = false
        handler.removeCallbacks(runnable)
    }

    fun setTimeLitener(mTimeLitener: TimeListener) {
        this.mTimeLitener = mTimeLitener
    }

    private val runnable = object : Runnable {
        override fun run() {

            // Also fires onTimeEnd right away when start is given a start time at or past endTime;
            // nothing is reposted after this.
            if (!run || mSystemTime >= endTime) {
                if (mTimeLitener != null) {
                    mTimeLitener?.onTimeEnd()
                }
                return
            }
            //每隔1s循环执行run方法
            handler.postDelayed(this, 1000)
            if (mTimeLitener != null) {
                mTimeLitener?.onTimeUpdate(getResidueTime())
            }
            mSystemTime += 1000
        }
    }

    private fun getResidueTime(): String {
        // Whole seconds left, truncated: 90500 ms gives 90.
        val timeDifference = (endTime - mSystemTime) / 1000

        // With under a second left, the end text is shown, but the loop stops only once
        // mSystemTime reaches endTime. For example, 500 ms left gives 0 here, and the loop runs
        // one more tick before it ends.
        if (timeDifference < 1) {
            return "已结束"
        }

        var day: Long
        var hour: Long
        var min: Long
        var second: Long

        // Example: 90061 s gives 1 day (86400 s), then 3661 s, which is 1 hour, then 61 s, which
        // is 1 minute and 1 second.
        day = timeDifference / (60 * 60 * 24)
        hour = (timeDifference % (60 * 60 * 24)) / (60 * 60)
        min = (timeDifference % (60 * 60)) / 60
        second = timeDifference % 60

        return String.format(Locale.getDefault(), "距结束：%d天%d时%d分%d秒", day, hour, min, second)

    }


    /**
     * Both callbacks run on the Handler's thread; set the listener before start, or the early
     * ticks go unreported.
     */
    interface TimeListener {
        fun onTimeUpdate(time: String)
        fun onTimeEnd()
    }
}
