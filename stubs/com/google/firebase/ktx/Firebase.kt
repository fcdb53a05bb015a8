// Stand-in for Firebase's com.google.firebase.ktx.Firebase (Firebase is not served): the entry
// object that the analytics and crashlytics extensions hang on.
package com.google.firebase.ktx

object Firebase
