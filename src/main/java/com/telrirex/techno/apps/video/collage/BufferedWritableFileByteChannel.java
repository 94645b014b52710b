package com.telrirex.techno.apps.video.collage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;

/**
 * Gathers the many small writes of an MP4 container in one buffer and hands them to the stream
 * a full buffer at a time. close() writes what is left and closes the stream.
 */
public class BufferedWritableFileByteChannel implements WritableByteChannel {

	private final FileOutputStream outputStream;
	private final ByteBuffer buffer;
	private boolean open = true;

	public BufferedWritableFileByteChannel(FileOutputStream outputStream, int size) {
		this.outputStream = outputStream;
		this.buffer = ByteBuffer.allocate(size);
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		if (!open) {
			throw new ClosedChannelException();
		}
		int written = src.remaining();
		// A write larger than the buffer goes through it in several turns.
		while (src.hasRemaining()) {
			if (!buffer.hasRemaining()) {
				flushBuffer();
			}
			int n = Math.min(src.remaining(), buffer.remaining());
			// A duplicate takes the smaller limit, so src keeps its own limit; only its position
			// moves, at the next step.
			ByteBuffer part = src.duplicate();
			part.limit(part.position() + n);
			buffer.put(part);
			src.position(src.position() + n);
		}
		// A buffer that is exactly full is handed on now rather than at the next write.
		if (!buffer.hasRemaining()) {
			flushBuffer();
		}
		return written;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void close() throws IOException {
		if (!open) {
			return;
		}
		// Closed before the flush, so a flush that throws still leaves the channel closed and a
		// second close() writes nothing.
		open = false;
		try {
			flushBuffer();
		} finally {
			outputStream.close();
		}
	}

	private void flushBuffer() throws IOException {
		// The gathered bytes are position() bytes from offset 0, as the buffer was allocated with
		// its own array.
		outputStream.write(buffer.array(), 0, buffer.position());
		buffer.clear();
	}
}
