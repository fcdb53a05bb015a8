/*
 * Asks a list of Glide header parsers, in order, for an image's orientation or type, over a
 * stream, a byte buffer or a file descriptor. Each public entry wraps its source in a reader
 * callback that restores the source after every parser, so each parser reads from the same start.
 * The two Internal loops then stop at the first definite answer. -1 and UNKNOWN mean no answer,
 * both for a null source and when no parser recognises the data. A parser exception ends the
 * search and reaches the caller.
 */
package glide.load;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class ImageHeaderParserUtils {

    /**
     * Adapts one source kind to a per-parser orientation query, so getOrientationInternal need not
     * know the source.
     */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * The same adapter for type queries, used by getTypeInternal.
     */
    public interface TypeReader {
        ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool pool) throws IOException {
        // A null stream gives -1 without asking any parser.
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped so the reset after each parser has a mark to
        // return to.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, pool);
        }
        // Allow up to 5 MiB to be read before each parser resets the stream.
        inputStream.mark(5242880);
        // inputStream may be reassigned above, so the anonymous class captures this effectively
        // final copy instead.
        InputStream markedStream = inputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, pool);
                } finally {
                    // Reset runs even when the parser throws, so each parser starts from the same
                    // mark. An exception still propagates and stops the loop.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Asks each parser in list order and returns the first orientation other than -1. Returns -1
     * when the list is empty or no parser recognises the data.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader intParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // With parsers answering -1 and then 6, the first is passed over and 6 is returned
            // without asking later parsers. -1 always reads as "no answer".
            int result = intParserCallback.getOrientation(list.get(i));
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    public static ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool pool) throws IOException {
        // A null stream gives UNKNOWN without asking any parser.
        if (inputStream == null) {
            return ImageType.UNKNOWN;
        }
        // Wrapped for mark support, as in the orientation variant.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, pool);
        }
        // Allow up to 5 MiB to be read before each parser resets the stream.
        inputStream.mark(5242880);
        // inputStream may be reassigned above, so the anonymous class captures this effectively
        // final copy instead.
        InputStream markedStream = inputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    // Type detection gets only the stream, with no pool.
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    // Reset runs even on a throw, keeping every parser at the same mark.
                    markedStream.reset();
                }
            }
        });
    }

    public static ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        // A null buffer gives UNKNOWN.
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    // Rewinds even after a throw, so the next parser and the caller see the buffer
                    // from the start.
                    byteBuffer.rewind();
                }
            }
        });
    }

    /**
     * Asks each parser in list order and returns the first type other than UNKNOWN. Returns
     * UNKNOWN when the list is empty or every parser gives up.
     */
    public static ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader typeParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageType type = typeParserCallback.getType(list.get(i));
            // For parsers answering UNKNOWN, JPEG and PNG, JPEG is returned and the third parser
            // is never called.
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }

    /**
     * There is no null check here, unlike the stream and buffer variants. Each parser gets a fresh
     * stream over the rewound descriptor.
     */
    public static int getOrientation(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool pool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                // Null until construction succeeds, so the catch releases only a stream that
                // exists.
                RecyclableBufferedInputStream bufferedStream = null;
                int orientation;
                try {
                    // rewindAndGet returns the descriptor positioned at its start. A new
                    // FileInputStream with a pooled buffer wraps it for this parser alone.
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), pool);
                    orientation = imageHeaderParser.getOrientation(bufferedStream, pool);
                } catch (Throwable th) {
                    if (bufferedStream != null) {
                        // release hands the pooled buffer back so later reads can reuse it.
                        bufferedStream.release();
                    }
                    // Leaves the descriptor rewound for the next parser or the caller, even on
                    // failure, before rethrowing.
                    parcelFileDescriptorRewinder.rewindAndGet();
                    // Rethrows the original Throwable after cleanup. Java allows this because the
                    // try can throw only IOException or unchecked types.
                    throw th;
                }
                // On the success path the pooled stream is released before the descriptor is
                // rewound, the same order as in the catch path.
                bufferedStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, ByteBuffer byteBuffer, ArrayPool pool) throws IOException {
        // A null buffer gives -1.
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, pool);
                } finally {
                    // Rewinds after each parser, as in the type variant.
                    byteBuffer.rewind();
                }
            }
        });
    }

    /**
     * Mirrors the descriptor orientation variant: no null check, a fresh pooled stream per parser,
     * and a rewind after each parser on success and failure.
     */
    public static ImageType getType(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool pool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                ImageType type;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), pool);
                    type = imageHeaderParser.getType(bufferedStream);
                } catch (Throwable th) {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // Release, then rewind, so the next parser or the caller gets the descriptor at
                // its start.
                bufferedStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }
}
