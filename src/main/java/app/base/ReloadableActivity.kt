package app.base

import base.BaseActivity

/** A screen of the one base activity that can load its content again. */
abstract class ReloadableActivity : BaseActivity() {
    abstract fun reload()
}
