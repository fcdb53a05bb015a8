/*
 * Gives activities a template onCreate, so subclasses supply a layout id and fill in hooks instead
 * of overriding onCreate.
 */
package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The one base of the app's screens. onCreate sets the layout from getLayoutId (none when it is
 * 0), sets up the action bar, then runs the init hooks: initialize, which by default calls onInit,
 * setupViews and onContentReady in that order. Each screen overrides the hooks it uses.
 */
abstract class BaseActivity : AppCompatActivity() {

    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        // With id 0, onCreate stops here, so the action bar setup and all init hooks are skipped
        // too, not just the layout.
        if (layoutId == 0) {
            return
        }
        setContentView(layoutId)
        setupActionBar()
        initialize(savedInstanceState)
    }

    /** Screens opened from another screen of the app show the Up arrow. */
    open fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(!isTaskRoot)
    }

    open fun initialize(savedInstanceState: Bundle?) {
        onInit(savedInstanceState)
        setupViews(savedInstanceState)
        onContentReady()
    }

    open fun onInit(savedInstanceState: Bundle?) {}

    open fun setupViews(savedInstanceState: Bundle?) {}

    open fun onContentReady() {}

    override fun onSupportNavigateUp(): Boolean {
        // Up simply finishes, returning to whichever screen lies below in the task.
        finish()
        return true
    }
}
