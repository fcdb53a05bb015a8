package encoding;

/**
 * Encoder working with a {@link ProtoObjectEncoderContext}.
 */
public interface ProtoObjectEncoder<T> extends Encoder<T, ProtoObjectEncoderContext> {}
