package app.launch

import com.google.gson.annotations.SerializedName

/**
 * Json reference of a component (of android)
 *
 * @property packageName package of the component, null for default component.
 * @property className class of the component, null for default component.
 */
class ComponentRef(
    @SerializedName("package")
    val packageName: String? = null,

    @SerializedName("class")
    val className: String? = null
) {
    companion object {
        fun isSameComponent(a: ComponentRef?, b: ComponentRef?): Boolean {
            // null check
            if (a == null && b == null) return true

            // Equal when both fields match. A null ref compares like one with both fields null, so
            // null and ComponentRef() count as the same.
            return !(a?.packageName != b?.packageName || a?.className != b?.className)
        }
    }

    /**
     * Check whether two ComponentRef instances are exactly same -- nullable-safe.
     * @param other other ComponentRef object
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComponentRef) return false

        if (packageName != other.packageName) return false
        if (className != other.className) return false

        return true
    }

    /**
     * Hashes the same two fields as equals, so equal refs hash alike. A null field counts as 0.
     */
    override fun hashCode(): Int {
        var result = packageName?.hashCode() ?: 0
        result = 31 * result + (className?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "ComponentName(pkg=$packageName, cls=$className)"
}
