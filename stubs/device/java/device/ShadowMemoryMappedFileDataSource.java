// Stand-in for the device's memory-mapped reading of an APK's contents, which the framework's APK signature
// verifiers (v2 and up) digest: under Robolectric the mapped region can't be wrapped (java.nio.DirectByteBuffer is
// closed to the framework's code), so the region is read from the same file through a FileChannel and handed to
// the digester whole, as the mapping is. The framework's verifiers do the rest.
package device;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    @RealObject private Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size)
            throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
        long position = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
        // Not closed: the descriptor is the verifier's own open file.
        FileChannel file = new FileInputStream(fd).getChannel();
        ByteBuffer region = ByteBuffer.allocate(size);
        while (region.hasRemaining()) {
            if (file.read(region, position + region.position()) < 0) throw new IOException("end of file in the region");
        }
        region.flip();
        ReflectionHelpers.callInstanceMethod(md, "consume", ClassParameter.from(ByteBuffer.class, region));
    }
}
