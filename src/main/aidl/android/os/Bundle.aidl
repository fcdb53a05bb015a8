// Declares the framework parcelable android.os.Bundle for the aidl tool (no framework.aidl here).
package android.os;

parcelable Bundle;
