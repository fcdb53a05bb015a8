/*
 * Exposes the default FirebaseApp instance as a property on the Firebase object.
 */
package firebase.app

import com.google.firebase.Firebase
import firebase.app.FirebaseApp

val Firebase.app: FirebaseApp inline get() = FirebaseApp.getInstance()
