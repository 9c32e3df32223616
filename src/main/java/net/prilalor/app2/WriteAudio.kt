package net.prilalor.app2

import java.io.File

// write to a .part file first, then move it into place (copy if the rename fails)
internal fun writeAudio(f: File, data: ByteArray) {
    val part = File(f.path + ".part")
    part.writeBytes(data)
    if (!part.renameTo(f)) {
        // Overwrite is allowed so an existing file gets replaced, then the part file is removed.
        part.copyTo(f, true)
        part.delete()
    }
}
