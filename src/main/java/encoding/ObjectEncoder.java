package encoding;

/**
 * Encoder working with an {@link ObjectEncoderContext}.
 *
 * @param <T> type of the object it can encode.
 */
public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {}
