/*
 * Stand-in for in.mayanknagwanshi:imagepicker, which no registry here serves: lets the user pick a
 * picture from the device's gallery, copies it to a file of the app's own (recompressed as JPEG
 * when flag_compress is set) and returns that file's path under "result_file_path". The camera is
 * not offered.
 */
package `in`.mayanknagwanshi.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

class ImageSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(pick, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
        } else {
            val file = File(cacheDir, "picked_${System.currentTimeMillis()}.jpg")
            contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { output ->
                    if (intent.getBooleanExtra("flag_compress", false)) {
                        BitmapFactory.decodeStream(input).compress(Bitmap.CompressFormat.JPEG, 80, output)
                    } else {
                        input.copyTo(output)
                    }
                }
            }
            setResult(RESULT_OK, Intent().putExtra("result_file_path", file.absolutePath))
        }
        finish()
    }
}
