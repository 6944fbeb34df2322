/*
 * Reads a packed sprite archive from a stream and rebuilds each named entry as a PNG image on
 * demand. The constructor fills three tables from the stream: per-name info (a shared-blob index
 * plus two values for the header chunk), per-name compressed pixel data, and an array of shared
 * blobs. loadImage splices these between a fixed signature, CRC-checked header and data chunks,
 * and an end chunk, then hands the bytes to Image.createImage. loadImages does the same for a run
 * of numbered names.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

final class SpriteArchive
{
	private Hashtable entries;
	private Hashtable data;
	private byte[][] blobs;
	protected int entryCount = 0;

	SpriteArchive(InputStream source)
	{
		this.entries = new Hashtable();
		this.data = new Hashtable();
		DataInputStream in = new DataInputStream(source);
		try
		{
			// Any other leading int or format byte leaves the tables empty, so every later
			// loadImage call returns null.
			if (in.readInt() != 1212631373)
			{
				return;
			}
			byte[] header = {0, 0, 0, 0};
			in.read(header);
			if (header[3] != 6)
			{
				return;
			}
			short count = in.readShort();
			entryCount = count;
			String[] names = new String[count];
			for (int i = 0; i < count; i++)
			{
				names[i] = in.readUTF();
			}
			short blobCount = in.readShort();
			// There are blobCount+1 run sizes. Names are assigned to blobs in consecutive runs of
			// these sizes, and names in the final run get index -1, meaning no shared blob.
			int[] groupSizes = new int[blobCount + 1];
			for (int i = 0; i <= blobCount; i++)
			{
				groupSizes[i] = readPackedInt(in);
			}
			int inGroup = 0;
			int group = 0;
			this.blobs = new byte[blobCount][];
			for (int index = 0; index < blobCount; index++)
			{
				byte[] blob = new byte[in.readShort()];
				in.readFully(blob);
				this.blobs[index] = blob;
			}
			for (int index = 0; index < count; index++)
			{
				// Java evaluates array initializers left to right, so the first packed int read
				// goes to info[1] and the second to info[2].
				int[] entry = {(group < groupSizes.length - 1) ? group : -1, readPackedInt(in), readPackedInt(in)};
				this.entries.put(names[index], entry);
				if (++inGroup >= groupSizes[group])
				{
					inGroup = 0;
					group++;
				}
			}
			for (int index = 0; index < count; index++)
			{
				byte[] blob = new byte[readPackedInt(in)];
				in.readFully(blob);
				this.data.put(names[index], blob);
			}
			in.close();
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
	}

	final Image getImage(String name)
	{
		return this.loadImage(name, false);
	}

	final Image loadImage(String name, boolean remove)
	{
		if (this.data.containsKey(name))
		{
			int[] info = (int[])this.entries.get(name);
			try
			{
				ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
				DataOutputStream headerOut = new DataOutputStream(headerStream);
				headerOut.writeInt(1229472850);  // "IHDR"
				headerOut.writeInt(info[1]);
				headerOut.writeInt(info[2]);
				// The header value written depends on whether the entry uses a shared blob.
				if (info[0] >= 0)
				{
					headerOut.writeInt(134414336);
				}
				else
				{
					headerOut.writeInt(134610944);
				}
				headerOut.writeByte(0);
				headerOut.close();
				byte[] headerBytes = headerStream.toByteArray();
				headerStream.close();
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(dataStream);
				dataOut.writeInt(1229209940);  // "IDAT"
				dataOut.write((byte[])this.data.get(name));
				dataOut.close();
				byte[] dataBytes = dataStream.toByteArray();
				dataStream.close();
				ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
				DataOutputStream imageOut = new DataOutputStream(imageStream);
				imageOut.writeInt(-1991225785);  // PNG signature high
				imageOut.writeInt(218765834);  // PNG signature low
				imageOut.writeInt(13);
				imageOut.write(headerBytes);
				imageOut.writeInt(crc32(headerBytes, 0, headerBytes.length));
				if (info[0] >= 0)
				{
					// The shared blob is copied as is between the header and data chunks, so it
					// has to hold complete chunk bytes, including length and CRC.
					imageOut.write(this.blobs[info[0]]);
				}
				// The chunk length counts only the pixel data, while dataBytes also carries the
				// type, because the PNG CRC covers type plus data.
				imageOut.writeInt(((byte[])this.data.get(name)).length);
				imageOut.write(dataBytes);
				imageOut.writeInt(crc32(dataBytes, 0, dataBytes.length));
				imageOut.writeInt(0);
				imageOut.writeInt(1229278788);  // "IEND"
				imageOut.writeInt(-1371381630);
				imageOut.close();
				byte[] imageBytes = imageStream.toByteArray();
				imageStream.close();
				Image image = Image.createImage(imageBytes, 0, imageBytes.length);
				// With remove set, the name is dropped, so loading it a second time returns null.
				if (remove)
				{
					this.entries.remove(name);
					this.data.remove(name);
				}
				return image;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Reached for an unknown name or after an IOException: it refreshes the screen, collects
		// garbage, pauses briefly and returns null.
		Main.screen.refresh();
		System.gc();
		try
		{
			Thread.sleep(5L);
		}
		catch (Exception e) { }
		return null;
	}

	final Sprite[] loadImages(String name, boolean consume)
	{
		int count;
		// Counts consecutive names name0, name1, … up to the first gap; if name0 is absent, the
		// method returns null.
		for (count = 0; this.data.containsKey(name + count); count++) { }
		if (count == 0)
		{
			return null;
		}
		Sprite[] sprites = new Sprite[count];
		int index = 0;
		int batch = 0;
		for (; index < count; batch++, index++)
		{
			sprites[index] = new Sprite(this.loadImage(name + index, consume));
			// batch is 6 first at index 6 and is reset to 0 before the loop increments it, so
			// pauses come after images 6, 12, 18 and so on.
			if (batch > 5)
			{
				batch = 0;
				Main.screen.refresh();
				System.gc();
				try
				{
					Thread.sleep(5L);
				}
				catch (Exception e) { }
			}
		}
		return sprites;
	}

	/**
	 * Little-endian base-128 with the high bit meaning more bytes follow; e.g. bytes 0x81 0x01
	 * give 1 | (1 << 7) = 129.
	 */
	private static int readPackedInt(DataInputStream in) throws IOException
	{
		int value;
		if (((value = in.readByte()) & 0x80) != 0)
		{
			value = (value & 0x7F) | (readPackedInt(in) << 7);
		}
		return value;
	}

	private static int[] crcTable;

	private static final int crc32(byte[] data, int offset, int length)
	{
		// The table is built once, lazily, from the reflected polynomial of the standard CRC-32
		// that PNG chunks use.
		if (crcTable == null)
		{
			crcTable = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int bit = 0; bit < 8; bit++)
				{
					if ((c & 1) != 0)
					{
						c = 0xEDB88320 ^ (c >>> 1);
					}
					else
					{
						c >>>= 1;
					}
				}
				crcTable[n] = c;
			}
		}
		// Starting from all ones and inverting the result follows that same CRC-32 definition.
		int crc = -1;
		for (int k = 0; k < length; k++)
		{
			crc = crcTable[(crc ^ data[k]) & 0xFF] ^ (crc >>> 8);
		}
		return ~crc;
	}
}
