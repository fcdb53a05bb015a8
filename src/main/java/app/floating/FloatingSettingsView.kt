/*
 * Runs a floating overlay window: a narrow edge handle that opens into a dimmed full-screen list
 * of plugin settings rows. addView builds both layouts and the window parameters, restores the
 * saved vertical position and starts loading plugins; updatePlugins and updateSettings each refill
 * a shared list on a coroutine, then pass through updateAdapterAndShowFirstAnim to filter rows and
 * show or hide the window. onTouch feeds a GestureDetector: a long press starts a vertical drag
 * saved to preferences, a rightward fling opens the list and a tap on the handle toggles it.
 * Opening and closing animate list and dim together.
 */
package app.floating

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.VibrationEffect
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.marginStart
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.MainIconBindingBase
import app.databinding.PluginsBindingBase
import app.events.CloseSystemDialogEvent
import app.events.EventBus
import app.events.StringEvent
import app.events.ThreadHelper
import app.obrevia.AnalyticsLogger
import app.obrevia.CommonUiUtil
import app.obrevia.DeviceChecks
import app.obrevia.ObreViaPrefs
import app.obrevia.PluginUtil
import app.overlay.OverlayHelper
import app.plugin.DividerDecoration
import app.plugin2.PluginCommonItem
import app.util.getVibrator
import app.util.getWindowManager
import app.util.hide
import app.util.hideHandle
import app.util.hideRoot
import app.util.isShown
import app.util.setEnterDimDuration
import app.util.show
import app.util.showHandle
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.ui.floating.DispatchKeyConstraintLayout
import com.samsung.android.game.gamelab.ui.permission.AlertWindowPermissionActivity
import floating.settings.FloatingSettings
import floating.settings.FloatingSettingsAdapterItem
import floating.settings.FloatingSettingsButton
import obrevia.plugin.PluginCatalogue
import java.util.Collections
import kotlin.math.abs
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also the touch listener of both root views, so onTouch sees every touch on the handle and on the
 * open list.
 */
internal class FloatingSettingsView(context: Context) : BaseFloatingSettingsView(context), View.OnTouchListener {
    /**
     * Layout holding the plugin list; getView returns its root while rvPlugins is shown.
     */
    private lateinit var settingBinding: PluginsBindingBase
    /**
     * Layout holding the handle images; getView returns its root while the list is hidden.
     */
    private lateinit var mainIconBinding: MainIconBindingBase

    /**
     * One set of window parameters shared by both states; opening and closing rewrite size, flags
     * and dim in place and push them through OverlayHelper.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams

    private lateinit var adapter: FloatingSettingsAdapter
    /**
     * Unfiltered rows from the latest updateSettings; replaced under its own lock.
     */
    private val settingsList = Collections.synchronizedList(ArrayList<FloatingSettingsAdapterItem>())
    /**
     * Real screen size in pixels from updateDisplaySize; throughout the class, x < y is treated as
     * portrait.
     */
    private val displaySize by lazy { Point() }
    /**
     * Visible display frame of the window; clampWindowY adds its top to layoutParams.y to get a
     * screen position.
     */
    private val visibleFrame = Rect()
    /**
     * Margin clampWindowY keeps from the screen edges; updateDisplaySize sets it to 0 dp in both
     * orientations.
     */
    private var topOffset = 0
    /**
     * Handle height in pixels, 130 dp from addView, used for clamping and as the point the list
     * animates from.
     */
    private var mainIconSize = 0

    /**
     * Position and gravity to restore when the list closes; hidePluginList applies and then clears
     * them, and onOrientationChanged rescales savedPosY.
     */
    private var savedPosY: Int? = null
    private var savedGravity: Int? = null
    /**
     * Display rotation seen by the last updateDisplaySize; onOrientationChanged compares against
     * it to skip calls where nothing turned.
     */
    private var orientation: Int = 0
    /**
     * Window y and raw touch y captured on ACTION_DOWN; a drag moves the window by the raw y
     * difference from these.
     */
    private var startWindowY: Int = 0
    private var touchStartRawY: Float = 0f
    /**
     * Set by onLongPress and cleared on DOWN and UP, so ACTION_MOVE only moves the window after a
     * long press in the same gesture.
     */
    private var isDragging: Boolean = false
    /**
     * Enabled, compatible plugins from the catalogue; a settings row is shown only if its package
     * is in this list.
     */
    private val pluginPackages = Collections.synchronizedList(ArrayList<PluginCommonItem>())
    private lateinit var gestureDetector: GestureDetector

    /**
     * 400 dp in pixels; a fling covering this distance or more does not open the list.
     */
    private val maxWidth by lazy { CommonUiUtil.dpToPx(this.context, 400.0)}
    /**
     * True during the delayed first-run handle animation; while set, an empty filtered list does
     * not hide the window.
     */
    private var firstAnimationRunning = false
    /**
     * Set by resetHandleState; once true, the first-run animation skips its final slide.
     */
    private var handleStateReset = false

    /**
     * Returns the list root while rvPlugins is shown, the handle root otherwise, and null until
     * addView has inflated both.
     */
    override fun getView(): View? {
        return if (::mainIconBinding.isInitialized && ::settingBinding.isInitialized) {
            if (isShown(settingBinding.rvPlugins)) {
                settingBinding.root
            } else {
                mainIconBinding.root
            }
        } else null
    }

    /**
     * Button taps from the adapter land here. The two built-in buttons of the app's own package
     * post their own event and return early; any other button is handled by the first that applies
     * of startIntentOnClick, requestAlertWindowPermissionOnClick and a plain click event, with
     * failures to start an intent or activity falling back to the click event.
     */
    private val settingClickListener = object : FloatingSettingsAdapter.PluginActionListener
    {
        override fun onButtonClick(packageName: String, button: FloatingSettingsButton) {
            Log.i(TAG, "mFloatingSettingsClickListener onClick $packageName, $button")
            AnalyticsLogger.logEventWithParams("gfloating_click", mapOf("plugin" to packageName))

            if (packageName == "com.samsung.android.game.obrevia" &&
                button.eventIdStr == "gameplugins_floating_hide") {
                // resetHandleState also cancels a running close; returning here skips the
                // closeSettingsOnClick step below.
                resetHandleState()
                EventBus.postAsync(StringEvent("gameplugins_floating_hide"))
                AnalyticsLogger.logEvent("gfloating_hide_click")
                return
            }

            if (
                packageName == "com.samsung.android.game.obrevia" &&
                        button.eventIdStr == "gameplugins_notification_warning"
            ) {
                resetHandleState()
                // The warning button logs the same analytics event as the hide button.
                EventBus.postAsync(StringEvent("gameplugins_notification_warning"))
                AnalyticsLogger.logEvent("gfloating_hide_click")
                return
            }

            if (button.startIntentOnClick != null) {
                try {
                    val intent = button.startIntentOnClick.toIntent()
                    // startType picks delivery: 1 starts an activity, 2 sends a broadcast, 3
                    // starts a service, 4 a foreground service; any other value is only logged and
                    // no click event is sent.
                    when (button.startIntentOnClick.startType) {
                        1 ->  {
                            this@FloatingSettingsView.context.startActivity(intent)
                        }
                        2 -> {
                            this@FloatingSettingsView.context.sendBroadcast(intent)
                        }
                        3 -> {
                            this@FloatingSettingsView.context.startService(intent)
                        }
                        4 -> {
                            this@FloatingSettingsView.context.startForegroundService(intent)
                        }
                        else -> {
                            Log.w(TAG, "mFloatingSettingsClickListener onClick unknown intent type ${button.startIntentOnClick.startType}")
                        }
                    }
                } catch (e: Exception) {
                    // If building or starting the intent throws, the plugin still learns of the
                    // tap through the plain click event.
                    Log.e(TAG, "mFloatingSettingsClickListener startIntentOnClick $e", e)
                    sendButtonClickEvent(packageName, button.eventIdStr)
                }
            } else if (button.requestAlertWindowPermissionOnClick) {
                val intent = AlertWindowPermissionActivity.newIntent(this@FloatingSettingsView.context, packageName)
                try {
                    this@FloatingSettingsView.context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e(TAG, "mFloatingSettingsClickListener onClick requestAlertWindowPermissionOnClick $e", e)
                    sendButtonClickEvent(packageName, button.eventIdStr)
                }
            } else {
                sendButtonClickEvent(packageName, button.eventIdStr)
            }
            // Reached after any of the three paths, including a failed start, so for every
            // non-built-in button closeSettingsOnClick closes the list when set.
            if (button.closeSettingsOnClick) {
                resetHandleState()
                hidePluginListWithAnimation(true)
            }
        }
    }

    /**
     * On a CloseSystemDialogEvent, closes the open list on the main thread through
     * RefreshCallback; other events are ignored.
     */
    private val mSystemWindowsListener = object : EventBus.Subscriber {
        override fun onEvent(event: Any) {
            when (event) {
                is CloseSystemDialogEvent -> {
                    Log.i(TAG, "mEventListener SystemWindowsClose, ${event.pkgHashCode}")
                    ThreadHelper.runOnMain(RefreshCallback(this@FloatingSettingsView).refresh)
                }
                else -> return
            }
        }
    }

    /**
     * Watches touches on the list before rows get them. While an open or close animation runs it
     * intercepts, so rows ignore taps; on ACTION_UP outside the button bounds it closes the list
     * but still returns false.
     */
    private val onRecyclerViewItemTouchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if(showAnimatorSet?.isRunning == true || hideAnimatorSet?.isRunning == true) {
                return true
            }
            if (e.action == MotionEvent.ACTION_UP) {
                val isOutside = isTouchedOutsideButtonBounds(rv, e)
                Log.i(TAG, "mRecyclerViewItemTouchListener onInterceptTouchEvent isTouchedOutsideButtonBounds=${isOutside}")
                if(isOutside){
                    collapsePluginList()
                }
            }
            return false
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        // Unions the bounds of current's children in view's coordinates, going one level into a
        // nested RecyclerView so each button counts rather than the whole row; null gives an empty
        // Rect.
        private fun childrenBounds(view: RecyclerView, current: ViewGroup?): Rect {
            if (current == null) return Rect()

            val tempRect = Rect()
            val parentRect = Rect()
            for (child in current.children) {
                if (child is RecyclerView) {
                    for(subChild in child.children) {
                        subChild.getDrawingRect(tempRect)
                        view.offsetDescendantRectToMyCoords(subChild, tempRect)
                        parentRect.union(tempRect)
                    }
                } else {
                    child.getDrawingRect(tempRect)
                    view.offsetDescendantRectToMyCoords(child, tempRect)
                    parentRect.union(tempRect)
                }
            }
            return parentRect
        }

        // Rect.union yields one bounding box, so a tap in a gap between buttons counts as inside,
        // while one past the last button or below the last row counts as outside; a row that isn't
        // a ViewGroup adds nothing.
        private fun isTouchedOutsideButtonBounds(view: RecyclerView, event: MotionEvent): Boolean {
            // Union the rect of any child ViewGroup's children
            val rect = Rect()
            for (child in view.children) {
                rect.union(childrenBounds(view, child as? ViewGroup))
            }
            Log.d(TAG, "isTouchedOutsideButtonBounds rect=$rect, ${event.rawX}, ${event.rawY}")
            // event.x and event.y are relative to the RecyclerView, the same space the rect was
            // built in.
            return !rect.contains(event.x.toInt(), event.y.toInt())
        }
    }

    /**
     * Gesture callbacks for both roots, fed from onTouch.
     */
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            Log.i(TAG, "onSingleTapUp $e")

            val location = IntArray(2)
            val rect = Rect()

            // check if touch is inside flMainIconHolder bounds
            val flMainIconHolder: FrameLayout = mainIconBinding.flMainIconHolder
            // Bounds are taken on screen and compared with rawX and rawY, since the event may come
            // from either root view.
            flMainIconHolder.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + flMainIconHolder.width, location[1] + flMainIconHolder.height)
            val flMainIconHolderInBounds = RectF(rect).contains(e.rawX, e.rawY)
            if (flMainIconHolderInBounds) {
                Log.i(TAG, "onSingleTapUp flMainIconHolder performClick")
                onMainIconClick(flMainIconHolder)
                return true
            }

            // check if touch is inside rv_plugins bounds
            val rv: RecyclerView? = settingBinding.rvPlugins.takeIf { isShown(it) }
            // Only checked while the list is shown; with it hidden, a tap away from the handle
            // holder does nothing.
            if (rv != null) {
                if (hideAnimatorSet?.isRunning == true) {
                    // if user tries to touch right when rv_plugins hide animation is running - ignore touch
                    return false
                }

                rv.getLocationOnScreen(location)
                rect.set(location[0], location[1], location[0] + rv.width, location[1] + rv.height)
                val rvPluginsInBounds = RectF(rect).contains(e.rawX, e.rawY)
                // A tap on the list root but outside rvPlugins closes the list.
                if (!rvPluginsInBounds) {
                    Log.i(TAG, "onSingleTapUp rvPlugins outside touch ")
                    collapsePluginList()
                    return true
                }
            }
            return false
        }
        // Acts only while the list is hidden. It opens the list when the fling moves right more
        // than 120 px at a horizontal speed above 200 px/s, covers less than maxWidth and lasts
        // under 500 ms; for example 150 px right in 200 ms opens it, while a vertical fling only
        // widens the handle and slides it back.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            Log.i(TAG, "onFling (${e1.x} ${e2.x} $velocityX), (${e2.x} ${e2.y} $velocityY)")
            if (!isShown(settingBinding.rvPlugins)) {
                val duration = e2.eventTime - e1.eventTime
                val distance = Math.sqrt((e2.x - e1.x).toDouble().pow(2.0) + (e2.y - e1.y).toDouble().pow(2.0))
                Log.d(TAG, "onFling time=${duration}, distance=$distance")
                //if swipe gesture: fast enough, not long, horizontal
                if ((e2.x - e1.x) > 120 && abs(velocityX) > 200 && distance < maxWidth && duration < 500){
                    openPluginList()
                    return true
                } else {
                    protrudeHandle(true)
                }
            }
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            Log.i(TAG, "onDoubleTap $e")

            return super.onDoubleTap(e)
        }

        // Ignored while the list is open; otherwise arms dragging for the following ACTION_MOVE
        // events, gives a heavy-click vibration and widens the handle without sliding it back.
        override fun onLongPress(e: MotionEvent) {
            Log.i(TAG, "onLongPress $e")

            if (isShown(settingBinding.rvPlugins)) return

            isDragging = true
            this@FloatingSettingsView.context.getVibrator()?.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK))
            protrudeHandle()
        }

        // Used by the fling path; showPluginList sends its own event by default, so event 1 is
        // reported as well.
        private fun openPluginList() {
            resetHandleState()
            showPluginList()
            sendCommonEvent(1)
        }
    }

    /**
     * Back key release closes the list and consumes the key; the window receives keys only while
     * FLAG_NOT_FOCUSABLE is cleared, which showPluginList does. Other keys are not consumed.
     */
    private val keyEventListener = object : DispatchKeyConstraintLayout.KeyEventListener {
        override fun dispatchKeyEvent(keyEvent: KeyEvent?): Boolean {
            if (keyEvent?.action == KeyEvent.ACTION_UP && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i(TAG, "mDispatchKeyEventListener dispatchKeyEvent $keyEvent")
                collapsePluginList()
                return true
            }
            return false
        }
    }

    /**
     * Order matters: layoutParams must exist before restoreWindowPosition and clampWindowY write
     * to it, size and visible frame are read before clamping, and both views are hidden before the
     * window is added. onViewPosted repeats restore and clamp once the root has been posted, then
     * pushes the result.
     */
    override fun addView(context: Context) {
        Log.i(TAG, "addView")
        this.context = context
        mainIconBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.floating_main_icon,
            null,
            false
        )

        // Both roots start with layout-stable and hide-navigation flags; showPluginList later
        // changes only the list root's flags.
        mainIconBinding.root.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )

        settingBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.floating_settings,
            null,
            false
        )
        settingBinding.root.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )

        adapter = FloatingSettingsAdapter(settingClickListener)
        val rv = settingBinding.rvPlugins
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        // No item animator, so adapter diffs apply at once; the item touch listener closes the
        // list on taps outside the buttons.
        rv.itemAnimator = null
        rv.addOnItemTouchListener(onRecyclerViewItemTouchListener)

        val sep = ContextCompat.getDrawable(context, R.drawable.floating_settings_listdivider_main)
        if (sep != null) {
            rv.addItemDecoration(DividerDecoration(context, LinearLayoutManager.VERTICAL, sep))
        }
        // Built only once: full width, content height, a non-focusable overlay that still gets
        // ACTION_OUTSIDE through FLAG_WATCH_OUTSIDE_TOUCH and lets touches elsewhere pass through
        // with FLAG_NOT_TOUCH_MODAL.
        if (!::layoutParams.isInitialized) {
            layoutParams = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            )
            layoutParams.title = PluginUtil.getAppName(this.context, "com.samsung.android.game.obrevia")
            // Top-start gravity makes layoutParams.y a distance from the top, which every position
            // calculation here relies on.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            layoutParams.gravity = Gravity.TOP or Gravity.START
        }
        // With an edge panel the holder and both handle images take their widths from the base
        // class values.
        if (hasEdgePanel) {
            setHandleWidth(mainIconBinding.flMainIconHolder, handleHolderWidth)
            setHandleWidth(mainIconBinding.ivMainIcon2, narrowHandleWidth)
            setHandleWidth(mainIconBinding.ivMainIconEditmode, narrowHandleWidth)
        }
        loadImageInto(R.drawable.game_plugins_handle2, mainIconBinding.ivMainIcon2)
        loadImageInto(R.drawable.game_plugins_handle_edit, mainIconBinding.ivMainIconEditmode)
        mainIconSize = CommonUiUtil.dpToPx(context, 130.0)

        gestureDetector = GestureDetector(context, gestureListener)
        updateDisplaySize()
        updateVisibleFrame()
        restoreWindowPosition()
        clampWindowY(layoutParams)
        resetScope()
        hidePluginList()
        hideRootView()
        // The window is added with both views hidden; the handle appears only once
        // updateAdapterAndVisibility finds rows.
        OverlayHelper.add(context, this, layoutParams)
        settingBinding.root.post {
            onViewPosted(context)
        }
        // The same touch and key listeners go on both roots, so behaviour doesn't depend on which
        // one getView returns.
        settingBinding.root.setOnTouchListener(this)
        (settingBinding.root as? DispatchKeyConstraintLayout)?.setKeyEventListener(keyEventListener)
        mainIconBinding.root.setOnTouchListener(this)
        (mainIconBinding.root as? DispatchKeyConstraintLayout)?.setKeyEventListener(keyEventListener)

        // Starts the asynchronous plugin load, whose result flows through
        // updateAdapterAndShowFirstAnim.
        updatePlugins(context)
        DeviceChecks.isCompatDevice()
        attachInsetsListener()
        EventBus.register(CloseSystemDialogEvent::class.java, mSystemWindowsListener)
    }

    /**
     * Empties the adapter, cancels the coroutine scope and removes the window through
     * removeViewInternal, and stops listening for system dialog events.
     */
    override fun removeView() {
        Log.i(TAG, "removeView")
        settingsList.clear()
        if (::adapter.isInitialized){
            adapter.updatePlugins(settingsList)
        }
        removeViewInternal(context)
        EventBus.unregister(mSystemWindowsListener)
    }

    /**
     * ACTION_OUTSIDE closes an open list and is otherwise ignored. While the list is open, other
     * events go only to the gesture detector. While it is closed the detector sees them first,
     * then this method handles the drag: DOWN records start values, MOVE moves the window only
     * after a long press, UP saves the position and slides the handle back.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val listVisible = isShown(settingBinding.rvPlugins)
        if (event == null) {
            return false
        }
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            if (listVisible) {
                collapsePluginList()
                return true
            }
            return false
        }
        if (listVisible) {
            return gestureDetector.onTouchEvent(event)
        }
        gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startWindowY = layoutParams.y
                touchStartRawY = event.rawY
                updateVisibleFrame()
                isDragging = false
            }
            MotionEvent.ACTION_UP -> {
                isDragging = false
                val prefs = ObreViaPrefs.getInstance(context)
                // the stored position is always relative to the portrait orientation
                val posY = if (displaySize.x < displaySize.y) {
                    layoutParams.y
                } else {
                    // For example, on a 2400x1080 landscape screen a y of 300 is stored as 300 *
                    // 2400 / 1080 = 666 with integer division.
                    layoutParams.y * displaySize.x / displaySize.y
                }
                prefs.putInt("FLOATING_SETTINGS_POS_Y", posY)
                // Slides the handle back and restores the narrow width; its finish also swaps the
                // edit-mode image back for the normal one.
                translateHandle()
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    // The window follows the raw y offset from the DOWN point and is clamped
                    // before every update; while dragging, the edit-mode image replaces the normal
                    // handle.
                    layoutParams.y = startWindowY + (event.rawY - touchStartRawY).toInt()
                    clampWindowY(layoutParams)
                    OverlayHelper.update(context, this, layoutParams)
                    showHandle(mainIconBinding.ivMainIconEditmode)
                    hideHandle(mainIconBinding.ivMainIcon2)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * The scope is cancelled and the first-run flag cleared in every case; listener removal and
     * window removal need settingBinding, so they run only after addView has inflated it.
     */
    private fun removeViewInternal(context: Context) {
        Log.i(TAG, "removeViewInternal")
        firstAnimationRunning = false
        cancelScope()
        if (::settingBinding.isInitialized) {
            settingBinding.rvPlugins.removeOnItemTouchListener(onRecyclerViewItemTouchListener)
            settingBinding.root.setOnTouchListener(null)
            OverlayHelper.remove(context, this)
            settingBinding.rvPlugins.hide()
            OverlayHelper.remove(context, this)
        }
    }

    /**
     * Reads from settingBinding, so it can only run after addView has inflated it.
     */
    private fun updateVisibleFrame() {
        settingBinding.root.getWindowVisibleDisplayFrame(visibleFrame)
    }

    /**
     * Moves the handle holder's start margin to the left navigation bar inset of the current
     * window metrics, so the handle sits beside a bar on the left edge; the layout is reassigned
     * only when the margin differs, and insets pass through unchanged.
     */
    private fun onApplyInsets(v: View, insets: WindowInsets): WindowInsets {
        Log.i(TAG, "INSETS : $insets")

        val currentWindowMetrics = context.getWindowManager()?.currentWindowMetrics
        val navigationBarInsets = currentWindowMetrics?.windowInsets?.getInsets(WindowInsets.Type.navigationBars())
        navigationBarInsets?.let {
            val startMargin = it.left
            Log.i(TAG, "Start margin = $startMargin")
            if (startMargin != mainIconBinding.flMainIconHolder.marginStart) {
                val layoutParams = mainIconBinding.flMainIconHolder.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = startMargin
                mainIconBinding.flMainIconHolder.layoutParams = layoutParams
            }
        }
        return insets
    }

    /**
     * Shows the handle root and logs the show event only on a change from hidden to shown.
     */
    private fun showMainIcon() {
        Log.i(TAG, "showRootView 111")
        if (!isShown(mainIconBinding.root)) {
            Log.i(TAG, "showRootView 2222")
            mainIconBinding.root.show()
            AnalyticsLogger.logEvent("gfloating_show")
        }
    }

    /**
     * Hides the handle root and logs the hide event only if it was shown.
     */
    private fun hideRootView() {
        if (isShown(mainIconBinding.root)) {
            Log.i(TAG, "hideRootView")
            hideRoot(mainIconBinding.root)
            AnalyticsLogger.logEvent("gfloating_hide")
        }
    }

    /**
     * Turns the window into a full-screen, focusable, dimmed window, then animates the list from
     * half size near the handle to its resting place while the handle fades out. A duration of 0
     * skips the animation and pushes the final parameters at once.
     */
    fun showPluginList(duration: Long = 230L, sendEvent: Boolean = true) {
        Log.i(TAG, "showPluginList")
        if (!isShown(settingBinding.rvPlugins)) {
            AnalyticsLogger.logEvent("gfloating_open")
        }

        updateVisibleFrame()
        settingBinding.root.systemUiVisibility = (
                settingBinding.root.systemUiVisibility
                        and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv())
        settingBinding.root.systemUiVisibility = (
                settingBinding.root.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Dropping FLAG_NOT_FOCUSABLE lets the back key reach keyEventListener while the list is
        // open; FLAG_DIM_BEHIND with dimAmount darkens what lies beneath.
        layoutParams.flags = (layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        layoutParams.flags = (layoutParams.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv())
        layoutParams.dimAmount = 0.8f
        layoutParams.setEnterDimDuration(duration)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        settingBinding.root.show()
        settingBinding.rvPlugins.show()
        // The close animation's finish removes the window, so opening again re-adds it when the
        // current root is detached.
        if (getView()?.isAttachedToWindow == false) {
            OverlayHelper.add(context, this, layoutParams)
        }
        if (sendEvent) {
            sendCommonEvent(5)

        }

        // With no animation the list has no transform to undo, so only the window parameters need
        // pushing.
        if (duration == 0L) {
            OverlayHelper.update(context, this, layoutParams)
            return
        }

        val dimAnimator = ValueAnimator.ofFloat(0f, 0.8f).apply { addUpdateListener { updateDimForShow(it) } }.withDuration(duration)
        val alphaAnimatorView1 = ObjectAnimator.ofFloat(mainIconBinding.flMainIconHolder, "alpha", 1f, 0f).withDuration(duration)
        val scaleXAnimatorView2 = ObjectAnimator.ofFloat(settingBinding.rvPlugins, "scaleX", 0.5f, 1f).withDuration(duration)
        val scaleYAnimatorView2 = ObjectAnimator.ofFloat(settingBinding.rvPlugins, "scaleY", 0.5f, 1f).withDuration(duration)
        val alphaAnimatorView2 = ObjectAnimator.ofFloat(settingBinding.rvPlugins, "alpha", 0f, 1f).withDuration(duration)

        // The list starts half a screen width toward the handle's side: to the left when gravity
        // includes START, otherwise to the right.
        val translationXAnimatorView2 = ObjectAnimator.ofFloat(
            settingBinding.rvPlugins,
            "translationX",
            if ((layoutParams.gravity and Gravity.START) == Gravity.START) -displaySize.x / 2.toFloat() else displaySize.x / 2.toFloat(),
            0f
        ).withDuration(duration)
        // For example, y 300 with a 390 px handle on a 2400 px tall screen gives 300 + 195 - 1200
        // = -705, so the list grows from 705 px above the centre.
        val translationYAnimatorView2 = ObjectAnimator.ofFloat(
            settingBinding.rvPlugins,
            "translationY",
            // offset of the main icon center from screen center
            layoutParams.y + mainIconSize / 2f - displaySize.y / 2f, 0f
        ).withDuration(duration)
        Log.d(TAG, "showPluginList dimAnim=${dimAnimator.values.joinToString()}, " +
                "scaleX=${scaleXAnimatorView2.values.joinToString()}, " +
                "scaleY=${scaleYAnimatorView2.values.joinToString()}, " +
                "translationX=${translationXAnimatorView2.values.joinToString()}, " +
                "translationY=${translationYAnimatorView2.values.joinToString()}"
        )
        // A second open during a running one cancels it, whose finish snaps the list to its
        // resting state, and starts no new set; the animators built above are dropped.
        if (showAnimatorSet != null && showAnimatorSet!!.isRunning) {
            showAnimatorSet!!.cancel()
            return
        }
        showAnimatorSet = AnimatorSet().apply {
            playTogether(
                dimAnimator,
                translationXAnimatorView2,
                translationYAnimatorView2,
                scaleXAnimatorView2,
                scaleYAnimatorView2,
                alphaAnimatorView2,
                alphaAnimatorView1
            )
            interpolator = OvershootInterpolator(0.5f)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Log.i(TAG, "showPluginList onAnimationStart")
                }

                override fun onAnimationEnd(animation: Animator) {
                    Log.i(TAG, "showPluginList onAnimationEnd")
                    finish()
                }

                override fun onAnimationCancel(animation: Animator) {
                    Log.i(TAG, "showPluginList onAnimationCancel")
                    finish()
                }

                override fun onAnimationRepeat(animation: Animator) {}

                // Runs on end and on cancel alike, so the list always lands untransformed at full
                // dim and the window gets the final parameters.
                private fun finish() {
                    settingBinding.rvPlugins.translationX = 0f
                    settingBinding.rvPlugins.translationY = 0f
                    settingBinding.rvPlugins.scaleX = 1f
                    settingBinding.rvPlugins.scaleY = 1f
                    layoutParams.dimAmount = 0.8f
                    showAnimatorSet = null
                    OverlayHelper.update(context, this@FloatingSettingsView, layoutParams)
                }
            })
            start()
        }
    }

    /**
     * Non-null while an open or close runs; the item touch listener and onSingleTapUp read them to
     * ignore touches mid-animation.
     */
    private var showAnimatorSet: AnimatorSet? = null
    private var hideAnimatorSet: AnimatorSet? = null

    /**
     * Dim is a window parameter rather than a view property, so each animation frame writes it and
     * pushes the parameters through OverlayHelper.
     */
    private fun updateDimForShow(animation: ValueAnimator) {
        val value = animation.animatedValue
        if (value is Float) {
            layoutParams.dimAmount = value
            OverlayHelper.update(context, this, layoutParams)
        }
    }

    private fun updateDimForHide(animation: ValueAnimator) {
        val value = animation.animatedValue
        if (value is Float) {
            layoutParams.dimAmount = value
            OverlayHelper.update(context, this, layoutParams)
        }
    }

    /**
     * Returns the window to a non-focusable, undimmed, content-sized handle window, restores any
     * saved y and gravity, clamps y and pushes the parameters. The close event is sent only when
     * sendEvent is set and the list was visible on entry.
     */
    private fun hidePluginList(sendEvent: Boolean = false, animate: Boolean = true) {
        Log.i(TAG, "hidePluginList")
        val listVisible = isShown(settingBinding.rvPlugins)
        if (listVisible) {
            AnalyticsLogger.logEvent("gfloating_close")
        }
        settingBinding.rvPlugins.hide()
        mainIconBinding.root.systemUiVisibility =
            (settingBinding.root.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        mainIconBinding.root.systemUiVisibility =
            (mainIconBinding.root.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv())
        layoutParams.flags = (layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv())
        layoutParams.flags = (layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Saved values win over the current y and gravity and are consumed, so they apply once.
        savedPosY?.let {
            layoutParams.y = it
            savedPosY = null
        }
        savedGravity?.let {
            layoutParams.gravity = it
            savedGravity = null
        }
        clampWindowY(layoutParams)
        // Fades the list root in from transparent over 200 ms; the animated close calls this with
        // false.
        if (animate) {
            val alphaAnimatorView2 =
                ObjectAnimator.ofFloat(settingBinding.root, "alpha", 0f, 1f).withDuration(200)
            Log.d(TAG, "hidePluginList translationX ${alphaAnimatorView2.values.joinToString()}")
            alphaAnimatorView2.start()
        }
        OverlayHelper.update(context, this, layoutParams)
        if (sendEvent && listVisible) {
            sendCommonEvent(0)
        }
    }

    /**
     * Mirrors the open animation: the list shrinks back toward the handle's side and height while
     * the handle fades in and dim falls to 0; finish then removes the window, hides the list root
     * and calls hidePluginList without its fade.
     */
    private fun hidePluginListWithAnimation(sendEvent: Boolean = false, duration: Long = 230L) {
        Log.i(TAG, "hidePluginListWithAnimation")

        val alphaAnimatorView1 = ObjectAnimator.ofFloat(mainIconBinding.flMainIconHolder, "alpha", 0f, 1f).withDuration(duration)
        val alphaAnimatorView2 = ObjectAnimator.ofFloat(settingBinding.rvPlugins, "alpha", 1f, 0f).withDuration(duration)
        val scaleXAnimatorView2 = ObjectAnimator.ofFloat(settingBinding.rvPlugins, "scaleX", 1f, 0.5f).withDuration(duration)
        val scaleYAnimatorView2 = ObjectAnimator.ofFloat(settingBinding.rvPlugins, "scaleY", 1f, 0.5f).withDuration(duration)
        val translationXAnimatorView2 = ObjectAnimator.ofFloat(
            settingBinding.rvPlugins,
            "translationX",
            0f, if ((layoutParams.gravity and Gravity.START) == Gravity.START) -displaySize.x / 2.toFloat() else displaySize.x / 2.toFloat()
        ).withDuration(duration)
        val translationYAnimatorView2 = ObjectAnimator.ofFloat(
            settingBinding.rvPlugins, "translationY",
            0f, layoutParams.y + mainIconSize / 2f - displaySize.y / 2f
        ).withDuration(duration)

        val dimAnimator = ValueAnimator.ofFloat(0.8f, 0f).apply { addUpdateListener { updateDimForHide(it) } }.withDuration(duration)

        Log.d(TAG, "hidePluginListWithAnimation alpha=${alphaAnimatorView2.values.joinToString()}, " +
                "scaleX=${scaleXAnimatorView2.values.joinToString()}, " +
                "scaleY=${scaleYAnimatorView2.values.joinToString()}, " +
                "translationX=${translationXAnimatorView2.values.joinToString()}, " +
                "translationY=${translationYAnimatorView2.values.joinToString()}"
        )
        // As with opening, a call during a running close cancels it, which runs finish at once,
        // and starts nothing new.
        if (hideAnimatorSet != null && hideAnimatorSet!!.isRunning) {
            hideAnimatorSet!!.cancel()
            return
        }

        hideAnimatorSet = AnimatorSet().apply {
            playTogether(
                alphaAnimatorView2,
                scaleXAnimatorView2,
                scaleYAnimatorView2,
                dimAnimator,
                translationXAnimatorView2,
                translationYAnimatorView2,
                alphaAnimatorView1
            )
            interpolator = OvershootInterpolator(1f)
            addListener(object : Animator.AnimatorListener {
                // The handle is narrowed and its image reloaded as the close begins, so it is
                // already in resting form while it fades in.
                override fun onAnimationStart(animation: Animator) {
                    Log.i(TAG, "hidePluginListWithAnimation onStart")
                    setHandleWidth(mainIconBinding.ivMainIcon2, narrowHandleWidth)
                    loadImageInto(R.drawable.game_plugins_handle2, mainIconBinding.ivMainIcon2)
                }

                override fun onAnimationEnd(animation: Animator) {
                    Log.i(TAG, "hidePluginListWithAnimation onEnd")
                    finish()
                }

                override fun onAnimationCancel(animation: Animator) {
                    Log.i(TAG, "hidePluginListWithAnimation onCancel")
                    finish()
                }

                override fun onAnimationRepeat(animation: Animator) {}

                // Skipped when the list root is already hidden, so a repeated end or cancel does
                // nothing more.
                private fun finish() {
                    if (!isShown(settingBinding.root)) {
                        return
                    }
                    hideAnimatorSet = null
                    settingBinding.root.alpha = 1f
                    settingBinding.root.scaleX = 1f
                    settingBinding.root.scaleY = 1f
                    settingBinding.root.translationX = 0f
                    settingBinding.root.translationY = 0f
                    // Dim is set back to 0.8 so the window parameters hold the open value for the
                    // next showPluginList.
                    layoutParams.dimAmount = 0.8f
                    OverlayHelper.remove(context, this@FloatingSettingsView)
                    settingBinding.root.hide()
                    hidePluginList(sendEvent, false)
                }
            })
            start()
        }
    }

    /**
     * Only the handle holder acts: an open list closes with animation and event, a closed one
     * reports event 1 and opens.
     */
    private fun onMainIconClick(view: View?) {
        Log.i(TAG, "onClick $view")
        if (view?.id == mainIconBinding.flMainIconHolder.id) {
            Log.i(TAG, "onClick flMainIconHolder")
            if (isShown(settingBinding.rvPlugins)) {
                hidePluginListWithAnimation(true)
            } else {
                sendCommonEvent(1)
                showPluginList()
            }
            return
        }
    }

    /**
     * Shared close path for outside taps, the back key and the item touch listener; resetting
     * first cancels the handle slide and any close already running.
     */
    private fun collapsePluginList() {
        resetHandleState()
        hidePluginListWithAnimation(true)
    }

    /**
     * Called from addView after the list is hidden, so it attaches to the handle root.
     */
    private fun attachInsetsListener() {
        getView()?.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
            onApplyInsets(v, insets)
        }
    }
    /**
     * Widens the handle to protrudedHandleWidth. It slides back and resets only when asked.
     */
    private fun protrudeHandle(animateResetToDefaultPos: Boolean = false) {
        Log.d(TAG, "protrudeHandle animateResetToDefaultPos=$animateResetToDefaultPos")
        resetHandleState()
        // Both images are widened, so a later drag that swaps in the edit-mode image keeps the
        // same width.
        mainIconBinding.ivMainIcon2.show()
        mainIconBinding.ivMainIconEditmode.hide()
        setHandleWidth(mainIconBinding.ivMainIcon2, protrudedHandleWidth)
        setHandleWidth(mainIconBinding.ivMainIconEditmode, protrudedHandleWidth)
        loadImageInto(R.drawable.game_plugins_handle2, mainIconBinding.ivMainIcon2)
        loadImageInto(R.drawable.game_plugins_handle_edit, mainIconBinding.ivMainIconEditmode)
        if (animateResetToDefaultPos) {
            translateHandle()
        }
    }

    /**
     * Widths are given in dp and converted here; a view without layout params is left unchanged.
     */
    private fun setHandleWidth(view: View, width: Double) {
        val vp = view.layoutParams
        if (vp != null) {
            vp.width = CommonUiUtil.dpToPx(context, width)
            view.layoutParams = vp
        }
    }

    /**
     * Cancelling the hide animator runs its finish, so an in-progress close completes immediately.
     * handleStateReset also stops the pending first-animation slide.
     */
    private fun resetHandleState() {
        handleAnimatorSet?.cancel()
        handleStateReset = true
        // Only the normal handle image is narrowed here; the edit-mode image keeps its width.
        setHandleWidth(mainIconBinding.ivMainIcon2, narrowHandleWidth)
        loadImageInto(R.drawable.game_plugins_handle2, mainIconBinding.ivMainIcon2)
        hideAnimatorSet?.cancel()
    }



    /**
     * Running handle slide; translateHandle starts no other while it runs, and its finish clears
     * it.
     */
    private var handleAnimatorSet: AnimatorSet? = null
    /**
     * Slides the normal handle image left by translationDp minus resetWidthDp, converted to
     * pixels, then its finish snaps both images to the narrow width with no translation.
     */
    private fun translateHandle(duration: Long = 230L, translationDp: Double = protrudedHandleWidth, resetWidthDp: Double = narrowHandleWidth) {
        val iconTransAnim = ObjectAnimator.ofFloat(
                mainIconBinding.ivMainIcon2,
                "translationX",
                0f,
                -CommonUiUtil.dpToPx(context, translationDp - resetWidthDp).toFloat()
            )
            .withDuration(duration)

        // The animator built above is dropped when a slide is already running.
        if (handleAnimatorSet?.isRunning == true) return

        handleAnimatorSet = AnimatorSet().apply {
            play(
                iconTransAnim
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Log.i(TAG, "translateAnimHandle onAnimationStart")

                }

                override fun onAnimationEnd(animation: Animator) {
                    Log.i(TAG, "translateAnimHandle onAnimationEnd")
                    finish()
                }

                override fun onAnimationCancel(animation: Animator) {
                    Log.i(TAG, "translateAnimHandle onAnimationCancel")
                    finish()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    Log.i(TAG, "translateAnimHandle onAnimationRepeat")

                }

                // Runs on end and on cancel, so the cancel in resetHandleState also restores
                // narrow widths, clears the translation and shows the normal image instead of the
                // edit-mode one.
                private fun finish() {
                    setHandleWidth(mainIconBinding.ivMainIcon2, narrowHandleWidth)
                    setHandleWidth(mainIconBinding.ivMainIconEditmode, narrowHandleWidth)
                    loadImageInto(R.drawable.game_plugins_handle2, mainIconBinding.ivMainIcon2)
                    loadImageInto(R.drawable.game_plugins_handle_edit, mainIconBinding.ivMainIconEditmode)
                    mainIconBinding.ivMainIcon2.translationX = 0f

                    handleAnimatorSet = null
                    showHandle(mainIconBinding.ivMainIcon2)
                    hideHandle(mainIconBinding.ivMainIconEditmode)
                }
            })
            start()
        }

    }

    /**
     * Keeps only rows whose package is an enabled plugin, with a nonzero main icon and at least
     * one button. With none left and no first animation running, the list closes and the handle
     * hides; otherwise the handle shows and a built-in row is appended before the adapter updates.
     * Does nothing before addView.
     */
    private fun updateAdapterAndVisibility(items: List<FloatingSettingsAdapterItem>) {
        if (getView() == null) {
            Log.w(TAG, "updateAdapterAndVisibility, view not added, return ")
            return
        }
        // Package names are copied under pluginPackages' lock, and the filter below uses the copy
        // while holding only the items lock.
        val tempPluginPkgs = synchronized(pluginPackages) { pluginPackages.map { it.packageName } }
        Log.i(TAG, "updateAdapterAndVisibility $items")
        val filteredSettings =
            synchronized(items) { items.filter {
                item -> tempPluginPkgs.contains(item.packageName) &&
                    item.mainIconResId != 0 &&
                    item.buttons.isNotEmpty()
            } }.toMutableList()
        Log.i(TAG, "updateAdapterAndVisibility filteredSettings$filteredSettings")
        Log.i(TAG, "updateAdapterAndVisibility tempPluginPkgs$tempPluginPkgs")
        Log.d(TAG, "updateAdapterAndVisibility filteredSettings=${filteredSettings.isEmpty()} mFirstAnimationRunning=$firstAnimationRunning")
        if (filteredSettings.isEmpty() && !firstAnimationRunning) {
                hidePluginList(true, true)
                hideRootView()
                Log.i(TAG, "showRootView 4444 ${filteredSettings.isEmpty()}")
        } else {
            Log.i(TAG, "showRootView 5555")
            showMainIcon()
            // When notification permission should be requested, the built-in row carries the
            // warning button next to hide.
            if (PluginUtil.shouldRequestNotificationPermission(context)) {
                filteredSettings.add(FloatingSettingsItems.hideAndWarningSettings)
            } else {
                filteredSettings.add(FloatingSettingsItems.hideSettings)
            }
            // The list is wrapped read-only before it reaches the adapter.
            adapter.updatePlugins(Collections.unmodifiableList(filteredSettings))
            settingBinding.rvPlugins.invalidateItemDecorations()
        }
    }

    /**
     * Reads the real display size and rotation; without a window manager the previous values
     * remain.
     */
    private fun updateDisplaySize() {
        context.getWindowManager()?.defaultDisplay?.let {
            it.getRealSize(displaySize)
            orientation = it.rotation
        }
        topOffset = if (displaySize.x < displaySize.y) {
            CommonUiUtil.dpToPx(context, 0.0)
        } else {
            CommonUiUtil.dpToPx(context, 0.0)
        }
    }

    /**
     * Re-reads the frame after the root has been posted, then restores, clamps and pushes the
     * position.
     */
    private fun onViewPosted(context: Context) {
        updateVisibleFrame()
        restoreWindowPosition()
        clampWindowY(layoutParams)
        OverlayHelper.update(context, this, layoutParams)
    }

    /**
     * Portrait reads the stored y directly, defaulting to 100 dp; landscape scales the stored
     * portrait value by height over width, or uses 50 dp if nothing is stored.
     */
    private fun restoreWindowPosition() {
        val prefs = ObreViaPrefs.getInstance(context)
        layoutParams.y = if (displaySize.x < displaySize.y) {
            prefs.getInt("FLOATING_SETTINGS_POS_Y", CommonUiUtil.dpToPx(context, 100.0))
        } else {
            // For example, a stored 666 on a 2400x1080 landscape screen becomes 666 * 1080 / 2400
            // = 299 with integer division.
            if (prefs.hasKey("FLOATING_SETTINGS_POS_Y")) {
                // scale position relative to the new orientation
                prefs.getInt("FLOATING_SETTINGS_POS_Y", 0) * displaySize.y / displaySize.x
            } else {
                CommonUiUtil.dpToPx(context, 50.0)
            }
        }
    }

    /**
     * listVisible and the old rotation are read at call time; the work runs 100 ms later and stops
     * if updateDisplaySize then finds the same rotation.
     */
    override fun onOrientationChanged(newOrientation: Int) {
        Log.i(TAG, "onOrientationChanged $newOrientation")
        val oldOrientation = orientation
        val listVisible = isShown(settingBinding.rvPlugins)
        ThreadHelper.runDelayed(100) {
            updateDisplaySize()
            updateVisibleFrame()

            if (orientation == oldOrientation) {
                Log.w(TAG, "onOrientationChanged ignore, mOrientation is same")
                return@runDelayed
            }

            // A hidden list puts the handle back at its stored position; an open list keeps its
            // current y scaled by the new height over width.
            if (!listVisible) {
                restoreWindowPosition()
            } else {
                layoutParams.y = layoutParams.y * displaySize.y / displaySize.x
            }

            // scale saved position relative to the new orientation
                savedPosY = savedPosY?.let { posY ->
                    posY * displaySize.y / displaySize.x
                }

            clampWindowY(layoutParams)

            OverlayHelper.update(context, this, layoutParams)

        }
    }

    // return true if position was updated
    private fun clampWindowY(params: WindowManager.LayoutParams): Boolean {
        // y is window-relative, and adding visibleFrame.top gives a screen position. In landscape
        // the handle may not rise above topOffset; in both orientations its bottom must stay
        // within displaySize.y minus topOffset. For example, height 2400, frame top 0 and a 390 px
        // handle turn y 2200 into 2400 - 0 - 0 - 390 = 2010.
        if (displaySize.x > displaySize.y) {
            if (params.y + visibleFrame.top < topOffset) {
                params.y = topOffset - visibleFrame.top
                return true
            }
        }
        if (params.y + visibleFrame.top + mainIconSize > displaySize.y - topOffset) {
            params.y = displaySize.y - topOffset - visibleFrame.top - mainIconSize
            return true
        }
        return false
    }

    //initial animation with a delay
    private suspend fun updateAdapterAndShowFirstAnim() {
        // Both updatePlugins and updateSettings end here. The first-run animation needs both lists
        // loaded, the view added and isFirstAnimation true; otherwise the rows are simply
        // refiltered.
        withContext(Dispatchers.Main) {
            if (pluginPackages.isEmpty() || settingsList.isEmpty() || getView() == null || !isFirstAnimation()) {

                Log.i(TAG, "updateAdapterAndVisibility $settingsList")
                updateAdapterAndVisibility(settingsList)
            } else {
                Log.i(TAG, "updateAdapterAndShowFirstAnim first animation")
                firstAnimationRunning = true
                markFirstAnimationShown()
                hideAnimatorSet?.cancel()
                updateAdapterAndVisibility(settingsList)
                // The handle is shown wide at firstAnimationHandleWidth for 5 s and then slid back
                // to narrowHandleWidth.
                setHandleWidth(mainIconBinding.ivMainIcon2, firstAnimationHandleWidth)
                loadImageInto(R.drawable.game_plugins_handle2, mainIconBinding.ivMainIcon2)
                // firstAnimationRunning keeps the window shown during this wait even if an update
                // empties the list.
                delay(5000L)
                // A tap, fling or drag in the meantime calls resetHandleState, and then the slide
                // back is skipped.
                if (handleStateReset) {
                    firstAnimationRunning = false
                    return@withContext
                }
                translateHandle(translationDp = firstAnimationHandleWidth, resetWidthDp = narrowHandleWidth)
                firstAnimationRunning = false
            }
        }
    }

    /**
     * Builds one row per package from the map, reading it under its own lock on the main thread,
     * replaces settingsList, then refilters; nothing runs while coroutineScope is null.
     */
    fun updateSettings(mSettings: Map<String, FloatingSettings>) {

        Log.d(TAG, "updateSettings")
        Log.i(TAG, "updateSettings$mSettings")
        // Rows keep a copy of each button list taken with toList.
        coroutineScope?.launch {
            Log.i(TAG, "updateSettings start")
            withContext(Dispatchers.Main) {
                val updatedList = mutableListOf<FloatingSettingsAdapterItem>()
                mSettings.also {
                    synchronized(it) {
                        it.forEach {
                            updatedList.add(FloatingSettingsAdapterItem(
                                it.key,
                                getAppName(context, it.key),
                                it.value.mainIconResId,
                                it.value.buttons.toList()
                            ))
                        }
                    }
                }

                synchronized(settingsList) {
                    settingsList.clear()
                    settingsList.addAll(updatedList)
                }

                Log.i(TAG, "updateSettings end $updatedList")
            }
            updateAdapterAndShowFirstAnim()
        }
    }

    /**
     * The catalogue is queried on the default dispatcher, and the refilter that follows switches
     * back to the main thread.
     */
    fun updatePlugins(context: Context) {
        Log.i(TAG, "updatePlugins")
        coroutineScope?.launch {
            withContext(Dispatchers.Default) {
                // pluginPackages is cleared and refilled. It keeps only enabled, compatible items.
                val items = PluginCatalogue(
                        context
                    ).getPluginItems().filter {
                            item -> item.enabled == 1
                        && item.isCompatible
                    }
                synchronized(pluginPackages) {
                    pluginPackages.clear()
                    pluginPackages.addAll(items)
                }
            }
            updateAdapterAndShowFirstAnim()
        }
    }

    /**
     * Closes the open list, sending event 0 when sendEvent is set. isRtl takes its default of false
     * here.
     */
    fun hidePluginListInternal(sendEvent: Boolean, isRtl: Boolean = false) {
        // Does nothing before addView or while the list is hidden.
        if (::settingBinding.isInitialized && isShown(settingBinding.rvPlugins)) {
            resetHandleState()
            hidePluginListWithAnimation(sendEvent)
        }
    }

    /**
     * Wraps hidePluginListInternal(true) in a lambda for ThreadHelper.runOnMain.
     */
    class RefreshCallback(settingsView: FloatingSettingsView) {

        val refresh: () -> Unit = {
            settingsView.hidePluginListInternal(true)
        }
    }

    companion object {
        private const val TAG = "ObreVia-FloatingSettingsView"
    }

}
