package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a field and its annotated attributes.
 */
public final class FieldDescriptor {

    /**
     * Builds an instance of {@link FieldDescriptor}.
     */
    public static final class Builder {
        public final String name;
        /**
         * Stays null until the first addProperty, so a builder with no properties never allocates
         * a map.
         */
        public Map<Class<?>, Object> properties = null;

        public Builder(String name) {
            this.name = name;
        }

        /**
         * Builds the {@link FieldDescriptor} instance.
         */
        public FieldDescriptor build() {
            // The map is copied, so later addProperty calls do not change a descriptor already
            // built.
            return new FieldDescriptor(name, properties == null
                    ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        /**
         * Adds an annotation to the {@link FieldDescriptor} being built.
         *
         * @param annotation an instance that is associated with the field.
         */
        public <T extends Annotation> Builder addProperty(T annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // Keyed by annotation type, so a second annotation of the same type replaces the
            // first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }

    public final String name;

    public final Map<Class<?>, Object> properties;

    /**
     * Creates an instance of {@link Builder} with provided name.
     *
     * @param name name of the field.
     * @return {@link Builder} instance.
     */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    /**
     * Creates simple {@link FieldDescriptor} with no attached attributes.
     *
     * @param name name of the field.
     * @return {@link FieldDescriptor} instance.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    /**
     * The map is kept as given, without a copy.
     */
    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Returns the name of associated field.
     */
    public String getName() {
        return name;
    }

    /**
     * Fetches attached attribute instance.
     */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> valueType) {
        // Returns null when no annotation of that type was added.
        return (T) properties.get(valueType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;
        FieldDescriptor that = (FieldDescriptor) o;
        // of(name) and builder(name).build() with no properties are equal, since both property
        // maps are empty.
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal descriptors hash alike.
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{"
                + "name=" + name
                + ", properties=" + properties.values()
                + "}";
    }
}
