/*
 * Declares the presenter calls an About screen makes on its view and store parameters.
 */
package app.about

interface AboutPresenter {
    fun attachView(aboutView: AboutView)
    fun showPluginList()
    fun setStoreRequestParams(storeRequestParams: StoreRequestParams)
}
