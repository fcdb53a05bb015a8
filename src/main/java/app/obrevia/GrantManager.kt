/*
 * Turns a file into a content URI of the FileProvider whose authority is the app package name plus
 * ".fileprovider", and grants or revokes only read access to that URI.
 */
package app.obrevia

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Content URIs of the app's captures and the read grants given to plugin packages. */
object GrantManager {
    private const val FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION

    @JvmStatic
    fun getUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    @JvmStatic
    fun grantUriAccess(context: Context, packageName: String, uri: Uri) {
        context.grantUriPermission(packageName, uri, FLAGS)
    }

    /**
     * revokeUriPermission without a package clears the read grant from every package that received
     * it.
     */
    @JvmStatic
    fun revoke(context: Context, uri: Uri) {
        context.revokeUriPermission(uri, FLAGS)
    }
}
