/*
 * Lets the user draw on an overlay with two tools, picked through a shared view model. PAINT
 * strokes go onto an undo/redo stack and are redrawn on every frame. A HIGHLIGHT stroke is cut by
 * a background split loop into short subpaths; each subpath narrows on its own thread and is
 * removed when its time budget runs out. A separate redraw thread calls invalidate while the
 * animating flag is set. Color and width come from the OSD view model's LiveData, and usage
 * counters are kept for callers to read and reset.
 */
package com.jalrerel.hqxlivestream.customView.osd

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics2.AnalyticsLogger
import control.ControlViewModel
import app.media.AppPreferences
import com.jalrerel.hqxlivestream.customView.osd.OSD.OsdTool
import com.jalrerel.hqxlivestream.customView.osd.OSD.OsdTool.HIGHLIGHT
import com.jalrerel.hqxlivestream.customView.osd.OSD.OsdTool.PAINT
import com.jalrerel.hqxlivestream.OsdFragment.OsdViewModel
import java.util.Stack
import kotlin.math.pow

/**
 * The context must be a FragmentActivity, since init casts it both to get the two view models and
 * to act as the lifecycle owner for their observers.
 */
class OsdDrawableView(osdContainer: OsdContainer) : OsdDragImageView(osdContainer) {

    // Usage counters

    private var strokeCount = 0
    private var undoCount = 0
    private var redoCount = 0
    private var clearCount = 0

    private var micToggleCount=0
    private var pauseCount = 0
    private var resumeCount = 0
    private var videoSnapshotCount = 0

    /**
     * These record methods only increment a counter, and nothing in this class calls them, so
     * these four counts come entirely from outside.
     */
    fun recordResume(){
        resumeCount++
    }
    fun recordVideoSnapshot(){
        videoSnapshotCount++
    }
    fun recordMicToggle(){
        micToggleCount++
    }
    fun recordPause(){
        pauseCount++
    }
    fun getResumes() = resumeCount
    fun getVideoSnapshots() = videoSnapshotCount
    fun getMicToggles() = micToggleCount
    fun getPauses() = pauseCount

    fun getStrokes() = strokeCount
    fun getUndos() = undoCount
    fun getRedos() = redoCount
    fun getClears() = clearCount
    /**
     * Counts only strokes still shown; undone strokes sit in redoStack, and clearAll empties both
     * stacks.
     */
    fun getStackSize() = strokeStack.size
    /**
     * Resets all eight counters but leaves the stacks alone, so getStackSize is unaffected.
     */
    fun resetCounters() {
        strokeCount = 0
        undoCount = 0
        redoCount = 0
        clearCount = 0
        micToggleCount = 0
        pauseCount = 0
        resumeCount = 0
        videoSnapshotCount = 0
    }


    /**
     * Both view models are scoped to the activity, so other fragments of it share the same tool,
     * color, scale and angle values.
     */
    private var modeVM : ControlViewModel
    private val osdVM : OsdViewModel


    /**
     * True from touch down to lift; onDraw draws the in-progress stroke only while it is set.
     */
    private var drawing = false
    private var animating = false
    /**
     * The split loop starts each new currentPath at this last touch point, so consecutive
     * highlight subpaths join end to end.
     */
    private var touchX = 0f
    private var touchY = 0f

    /**
     * Replaced on every touch down and by each highlight split; touch handling and the split loop
     * lock on the Path object itself, not on the field.
     */
    private var currentPath = Path()
    private var currentPaint = Paint()

    private var highlightStroke = HighlightStroke()
    /**
     * Lifted highlight strokes whose subpaths may still be fading; guarded by locking the list.
     */
    private val highlightStrokes : ArrayList<HighlightStroke> = arrayListOf()
    private val strokeStack : Stack<StrokeItem> = Stack()
    private val redoStack : Stack<StrokeItem> = Stack()

    /**
     * The kind tag matters only to redo, which restores only items of defaultKind; every subclass
     * here passes defaultKind.
     */
    abstract class StrokeItem(
        private val kind : Int
    ){
        companion object KIND{
            val defaultKind = 0
            private val otherKind = 1
        }

        fun getKind(): Int {
            return kind
        }
    }

    inner class Subpath(
        private val path : Path,
        private val paint: Paint
    ) : StrokeItem(StrokeItem.defaultKind){

        /**
         * The budget is 2^angle seconds: angle 3 gives 8000 ms, and a missing angle gives 1000 ms.
         */
        private var remainingMs = 2.0.pow(osdVM.angleValue.value ?: 0.0) * 1000
        private var stepMs = 1000.0 / (osdVM.angleValue.value ?: 1.0)
        private var stepCount = 0.0
        private var finished = false
                private set
        private var onFinished : (() -> Unit)? = null

        /**
         * The fade thread starts as soon as the split loop constructs the subpath.
         */
        init {
            Thread(Runnable { fadeLoop() }).start()
        }

        /**
         * Loop to shrink the stroke width of the Subpath's paint.
         * Marks the view as animating on every iteration so it gets redrawn.
         * Meant to be called in a separate thread.
         * Ends when the remaining time has run out.
         */
        private fun fadeLoop() {
            // Each pass subtracts 500 * 2^step from the budget: for 8000 that is 500, 1000, 2000,
            // 4000 and 8000, so 5 passes. At 100 ms of sleep per pass, that is about half a second
            // of real time.
            while (remainingMs > 0.0) {
                stepMs = 0.5 * 1000 * 2.0.pow(stepCount)
                // The factor compounds on the current width: over steps 0 to 4 the width ends at
                // 0.8^10, about 0.11 of its start.
                val newWidth = paint.strokeWidth * 0.8f.pow(stepCount.toFloat())
                if (newWidth < 0){
                    break
                }
                paint.strokeWidth = newWidth
                // Raised on every pass so the redraw loop keeps refreshing while the width
                // changes.
                animating = true
                Log.i("OSDDrawableView","Step $stepMs")
                remainingMs -= stepMs
                Log.i("OSDDrawableView","Timeout $remainingMs")
                stepCount += 1.0
                Thread.sleep(100)
            }
            System.gc()
            // Set before the callback runs, so drawSubpaths already skips this subpath while it is
            // being removed.
            finished = true
            onFinished?.invoke()
            Log.i("OSDDrawableView", "Line exited while loop")
        }


        /**
         * Sets the callback for Subpath removal
         * @param action The lambda to perform on callback
         */
        fun setOnFinished(action : () -> Unit){
            onFinished = action
        }

        fun getPaint() : Paint{
            return paint
        }

        fun getPath() : Path{
            return path
        }

        fun isFinished() : Boolean{
            return finished
        }
    }

    inner class PaintStroke(
        private val path : Path,
        private val paint: Paint
    ) : StrokeItem(StrokeItem.defaultKind){
        fun getPaint() : Paint{
            return paint
        }

        fun getPath() : Path{
            return path
        }
    }

    inner class HighlightStroke : StrokeItem(StrokeItem.defaultKind){

        /**
         * The live fading pieces of this stroke; the draw code, the split loop and the fade
         * callbacks all lock this list.
         */
        private val subpaths = ArrayList<Subpath>(5)

        private var running = false
        /**
         * Written on the UI thread by the lift and read by the split thread.
         */
        @Volatile private var paused = false

        /**
         * 30,000 ns, that is 30 microseconds, is the minimum gap between two splits of a
         * still-growing path.
         */
        private val splitIntervalNanos = 30000L
        private var lastSplitNanos = System.nanoTime()

        fun drawSubpaths(canvas: Canvas){
            synchronized(subpaths){
                subpaths.forEach {subpath ->
                    if (!subpath.isFinished() && subpath.getPath() != null && subpath.getPaint() != null) {
                        // Locks the path because touch handling may still be running lineTo on the
                        // newest subpath's Path.
                        synchronized(subpath.getPath()) {
                            canvas.drawPath(subpath.getPath(), subpath.getPaint())
                        }
                    }
                }
            }
        }

        /**
         * Called on touch down for a freshly created stroke; each call starts its own split
         * thread.
         */
        fun startSplitting(){
            running = true
            paused = false
            Thread(Runnable { splitLoop() }).start()
        }

        fun pauseSplitting(){
            paused = true
        }

        fun getSubpaths() : ArrayList<Subpath>{
            return subpaths
        }

        fun setRunning(value : Boolean){
            running = value
        }

        /**
         * Spins without sleeping. It splits when the path has grown and the interval has passed,
         * or once the finger has been lifted.
         */
        private fun splitLoop(){
            while (running){
                // Read once, so a lift seen here still gets its final split below.
                val lifted = paused
                if (lifted || (pathGrown && System.nanoTime() - lastSplitNanos >= splitIntervalNanos)){
                    pathGrown = false
                    // The subpath takes the same Path object that touch moves are extending; it
                    // stops growing only once currentPath is swapped below.
                    val subpath = Subpath(currentPath, buildPaint())
                    subpath.setOnFinished {
                        synchronized(subpaths){
                            subpaths.remove(subpath)
                            Log.i("OSDDrawableView", "Removed subpath")
                            // Once the last subpath has faded after the lift, the split loop
                            // and the redraw loop both go idle.
                            if (subpaths.isEmpty() && paused){
                                setRunning(false)
                                animating = false
                                Log.i("OSDDrawableView", "All empty")
                            }
                        }
                    }
                    synchronized(subpaths){
                        subpaths.add(subpath)
                    }
                    // The swap happens under the old path's lock, the same lock touch handling
                    // takes before lineTo.
                    synchronized(subpath.getPath()) {
                        currentPath = Path()
                        currentPath.moveTo(touchX, touchY)
                    }
                    // Reset only after a split, so the interval counts from the last split.
                    lastSplitNanos = System.nanoTime()
                }
                // After a lift, exactly one final split is made and the loop exits, whatever
                // running says.
                if (lifted) break
            }
        }
    }

    /**
     * Controls invalidateLoop. Inside HighlightStroke, its own running field shadows this one.
     */
    @Volatile private var running = false
    // Set by each highlight move and cleared by each split, so only a grown path is split.
    @Volatile private var pathGrown = false
    private var lastInvalidateTime = 0L
    /**
     * A 500 ns gap between redraws while animating.
     */
    private var invalidateIntervalNanos = 500L

    private val invalidateThread = Thread { invalidateLoop() }

    /**
     * Each change of tool, color or width rebuilds currentPaint, which the in-progress paint
     * stroke uses.
     */
    init {
        osdVM = ViewModelProvider(context as FragmentActivity)[OsdViewModel::class.java]
        modeVM = ViewModelProvider(context as FragmentActivity)[ControlViewModel::class.java]

        running = true
        lastInvalidateTime = System.nanoTime()
        modeVM.selectedTool.observe(context as FragmentActivity){
            onModeChanged(it)
        }

        osdVM.colorValue.observe(context as FragmentActivity){
            onColorChanged(it)
        }

        osdVM.scaleValue.observe(context as FragmentActivity){
            onWidthChanged(it)
        }
        invalidateThread.start()
    }

    /**
     * Loop to call [OsdDrawableView.invalidate] every interval while animating.
     * Meant to be called as a separate thread.
     */
    private fun invalidateLoop(){
        // Spins continuously until stopInvalidateThread clears running.
        while (running) {
            if (!animating) {
                continue
            }
            if (System.nanoTime() - lastInvalidateTime > invalidateIntervalNanos) {
                // Calling invalidate off the UI thread can throw, so the catch falls back to
                // postInvalidate, which may be called from any thread.
                try {
                    invalidate()
                }
                catch(e: Exception){
                    postInvalidate()
                }
                lastInvalidateTime = System.nanoTime()
            }
        }
    }

    /**
     * The argument is ignored; updatePaint reads the current values from osdVM.
     */
    private fun onModeChanged(mode : OsdTool){
        updatePaint()
    }

    private fun onColorChanged(color : Int){
        updatePaint()
    }

    private fun onWidthChanged(width : Float){
        updatePaint()
    }

    /**
     * Remove all strokes from the view
     */
    fun clearAll(){
        synchronized(strokeStack) {
            strokeStack.clear()
        }
        redoStack.clear()
        clearCount++
        invalidate()
    }


    /**
     * Calculates a Paint object with the OSD view model's color and width
     * @return Paint object
     */
    fun buildPaint() : Paint{
        //Update Paint according to color and width
        val newPaint = Paint()
        newPaint.style = Paint.Style.STROKE
        newPaint.strokeJoin = Paint.Join.ROUND
        newPaint.strokeCap = Paint.Cap.ROUND
        // The width is 1.5 times the scale, so a scale of 4 gives 8. Both LiveData values must be
        // set before any call, or !! throws.
        newPaint.strokeWidth = osdVM.scaleValue.value!! * 1.5f
        newPaint.color = osdVM.colorValue.value!!
        return newPaint
    }


    /**
     * Stops the thread responsible for redrawing the view.
     */
    fun stopInvalidateThread() {
        // The interrupt has no effect on a loop that never sleeps; the loop ends when it sees
        // running become false. Do not call this from invalidateThread itself, since it would wait
        // on its own end.
        running = false
        invalidateThread.interrupt()
        invalidateThread.join()
    }


    /**
     * Highlights are drawn first, then finished paint strokes, then the in-progress stroke on top.
     */
    override fun onDraw(canvas: Canvas) {

        synchronized(highlightStrokes){
            highlightStrokes.forEach { it.drawSubpaths(canvas) }
        }

        synchronized(strokeStack){
            strokeStack.forEach {
                if(it is PaintStroke) {
                    canvas.drawPath(it.getPath(), it.getPaint())
                }
            }
        }

        if (drawing) {
            // For a highlight gesture only its subpaths are drawn, so the unsplit tail in
            // currentPath appears once it is split.
            if (modeVM.selectedTool.value == HIGHLIGHT) {
                highlightStroke.drawSubpaths(canvas)
            } else {
                canvas.drawPath(currentPath, currentPaint)
            }
        }

        super.onDraw(canvas)
    }


    /**
     * Responsible for recording strokes and user click/drag interactions
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a disabled view pass the event on.
        if (!this.isEnabled) return false

        touchX = event.x
        touchY = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                drawing = true
                currentPath = Path()
                if (modeVM.selectedTool.value == PAINT) {
                    currentPath.moveTo(event.x, event.y)
                } else if (modeVM.selectedTool.value == HIGHLIGHT) {
                    synchronized(highlightStroke) {
                        // Each gesture gets a new HighlightStroke with its own split thread; the
                        // previous one keeps fading in highlightStrokes.
                        highlightStroke = HighlightStroke()
                        highlightStroke.startSplitting()
                    }
                    val path = currentPath
                    synchronized(path) {
                        path.moveTo(event.x, event.y)
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                drawing = true
                if (modeVM.selectedTool.value == PAINT) {
                    currentPath.lineTo(event.x, event.y)
                } else if (modeVM.selectedTool.value == HIGHLIGHT) {
                    val path = currentPath
                    synchronized(path) {
                        path.lineTo(event.x, event.y)
                    }
                    // Marks the path for the split loop.
                    pathGrown = true
                }
            }

            MotionEvent.ACTION_UP -> {
                drawing = false
                val path = currentPath
                synchronized(path) {
                    path.lineTo(event.x, event.y)
                }
                if (modeVM.selectedTool.value == PAINT) {
                    synchronized(strokeStack){
                        // The stored paint is built fresh from the view model at lift, not taken
                        // from currentPaint.
                        strokeStack.add(PaintStroke(currentPath,buildPaint()))
                        strokeCount++
                    }
                    if (AppPreferences.isAnalyticsEnabled(context)) {
                        AnalyticsLogger.companion.getInstance().logStrokeCreated()
                    }
                    animating = false
                } else if (modeVM.selectedTool.value == HIGHLIGHT) {
                    synchronized(highlightStrokes) {
                        // Keeping the stroke here lets onDraw draw its remaining subpaths after
                        // drawing becomes false.
                        highlightStrokes.add(highlightStroke)
                        // On lift, the tail becomes a last subpath and splitting stops, but the
                        // existing subpaths keep fading until they are removed.
                        highlightStroke.pauseSplitting()
                    }
                }
                updatePaint()
            }
        }
        // Runs after every handled event, including a lift, so the redraw thread stays active.
        animating = true
        return true
    }

    fun updatePaint(){
        currentPaint = buildPaint()
    }

    /**
     * Undo last stroke
     */
    fun undo(){
        synchronized(strokeStack){
            if (!strokeStack.isEmpty()) {
                val item = strokeStack.pop()
                redoStack.add(item)
                undoCount++
                invalidate()
            }
        }
    }

    /**
     * Redo last stroke
     */
    fun redo(){
        synchronized(strokeStack){
            if (!redoStack.isEmpty()) {
                val item = redoStack.pop()
                if (item.getKind() == StrokeItem.defaultKind) {
                    strokeStack.add(item)
                }
                redoCount++
                invalidate()
            }
        }
    }
}
