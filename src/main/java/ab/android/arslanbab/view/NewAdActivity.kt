/*
 * Builds the screen for submitting a new ad. The user enters a description, phone numbers, an
 * optional price, a currency and a category, and attaches up to five pictures: one main picture
 * and four extra ones. Tapping a picture slot stores its number in toImage and opens a bottom
 * sheet. Choosing add there launches an external image picker, and its request code encodes the
 * slot, so onActivityResult knows which path field and image view to fill; choosing delete clears
 * that slot. The create button validates the fields, packs them into a CreateAd and hands it to
 * the presenter while showing a non-cancelable progress dialog, which setAdCreated or
 * setAdCreateFailed dismisses. The presenter also fetches categories and helper text, which come
 * back through setCategories and setAdvertiseInfo.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.CreateAd
import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.presenter.NewAdPresenter
import ab.android.arslanbab.utils.snackbar
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import `in`.mayanknagwanshi.imagepicker.ImageSelectActivity
import java.io.File

/**
 * Implements the NewAdView callbacks, so the presenter can report categories, helper text and the
 * outcome of the create request back to this screen.
 */
class NewAdActivity : AppCompatActivity(), MVPContract.NewAdView {

    lateinit var newAdPresenter: MVPContract.NewAdPresenter
    /**
     * Holds the slot number (1 to 5) of the last picture tapped, and stays 0 until a slot is
     * tapped. The bottom sheet's delete action and choosePhoto both read it, so it must be set
     * before initBottomSheet runs.
     */
    var toImage: Int = 0
    /**
     * Stores the file path of the picked image for each slot, where an empty string means the slot
     * has no picture. The four extra paths are added to the upload only when they are non-empty.
     */
    var mainImagePath: String = ""
    var imageTwoPath: String = ""
    var imageThreePath: String = ""
    var imageFourPath: String = ""
    var imageFivePath: String = ""
    /**
     * Built once in onCreate by initProgressDialog, shown on submit and dismissed by either
     * presenter result callback.
     */
    lateinit var dialog: Dialog
    /**
     * Keeps the categories in the same order as the spinner entries that follow the header. It
     * stays empty until setCategories runs.
     */
    var categoryList: ArrayList<Category> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_ad)
        val toolbar: Toolbar = findViewById(R.id.newad_toolbar)
        toolbar.title = getString(R.string.send_ad_text)
        setSupportActionBar(findViewById(R.id.newad_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Must run before any submit, because the create button's handler and both result
        // callbacks use dialog.
        initProgressDialog()


        // Each slot only records its number before opening the sheet; the sheet's actions then act
        // on whichever slot is stored.
        findViewById<ImageView>(R.id.newad_main_image).setOnClickListener {
            toImage = 1
            initBottomSheet()
        }
        findViewById<ImageView>(R.id.newad_image2).setOnClickListener {
            toImage = 2
            initBottomSheet()
        }
        findViewById<ImageView>(R.id.newad_image3).setOnClickListener {
            toImage = 3
            initBottomSheet()
        }
        findViewById<ImageView>(R.id.newad_image4).setOnClickListener {
            toImage = 4
            initBottomSheet()
        }
        findViewById<ImageView>(R.id.newad_image5).setOnClickListener {
            toImage = 5
            initBottomSheet()
        }

        findViewById<Button>(R.id.create_ad_button).setOnClickListener {
            // Checks run in order and stop at the first failure: description, then the first
            // phone, then the WhatsApp number. WhatsApp may be left blank, but otherwise it must
            // be exactly 12 characters, so an 11-character entry is rejected.
            if (findViewById<EditText>(R.id.newad_desc).text.isNullOrEmpty()) {
                snackbar(
                    findViewById<ConstraintLayout>(R.id.newad_layout),
                    "Сүрөттөлүш бөлүгүн толтуруңуз!"
                )
            } else if (findViewById<EditText>(R.id.newad_phone1).text.isNullOrEmpty()) {
                snackbar(
                    findViewById<ConstraintLayout>(R.id.newad_layout),
                    "Телефон номериңизди толтуруңуз!"
                )
            } else if (!findViewById<EditText>(R.id.newad_whatsapp).text.isNullOrEmpty() && findViewById<EditText>(
                    R.id.newad_whatsapp
                ).text.length != 12
            ) {
                snackbar(
                    findViewById<ConstraintLayout>(R.id.newad_layout),
                    "What's App номердин форматы туура эмес!"
                )
            } else {
                // An empty price field, or one with no number in it, is sent as 0; a comma counts
                // as the decimal point.
                val price: Float = if (findViewById<EditText>(R.id.newad_price).text.isNullOrEmpty()) {
                    0f
                } else {
                    findViewById<EditText>(R.id.newad_price).text.toString().replace(',', '.').toFloatOrNull() ?: 0f
                }
                val spinnerCurrency = findViewById<Spinner>(R.id.newad_currency)
                // Spinner position 0 maps to som, and every other position maps to dollar.
                val currency = if(spinnerCurrency.selectedItemPosition == 0)
                    "som"
                else
                    "dollar"

                // A blank second phone or WhatsApp field is sent as an empty string.
                val phone2: String = if(findViewById<EditText>(R.id.newad_phone2).text.isNullOrEmpty())
                    ""
                else
                    findViewById<EditText>(R.id.newad_phone2).text.toString()

                val whatsapp: String = if(findViewById<EditText>(R.id.newad_whatsapp).text.isNullOrEmpty())
                    ""
                else
                    findViewById<EditText>(R.id.newad_whatsapp).text.toString()

                val mainImage = File(mainImagePath)
                // Extra pictures keep their slot order but skip empty slots. For example, pictures
                // in slots 2 and 4 produce a two-element list.
                val pictureArray: ArrayList<File> = ArrayList()
                if(imageTwoPath!="") {
                    pictureArray.add(File(imageTwoPath))
                }
                if(imageThreePath!="") {
                    pictureArray.add(File(imageThreePath))
                }
                if(imageFourPath!="") {
                    pictureArray.add(File(imageFourPath))
                }
                if(imageFivePath!="") {
                    pictureArray.add(File(imageFivePath))
                }
                // Category selection is enforced only once categories have loaded. With an empty
                // list the ad goes out with category id 0 and no prompt.
                val categoryId: Int = if(categoryList.size == 0)
                    0
                else {
                    val spinnerCategory = findViewById<Spinner>(R.id.newad_category)
                    // Position 0 is the header entry, so the submit is aborted with a prompt and
                    // neither the request nor the progress dialog happens.
                    if(spinnerCategory.selectedItemPosition == 0) {
                        snackbar(findViewById<ConstraintLayout>(R.id.newad_layout), "Категория тандаңыз!")
                        return@setOnClickListener
                    }
                    // The first spinner entry is the header, so positions are shifted by one
                    val category = categoryList[spinnerCategory.selectedItemPosition - 1]
                    category.id
                }
                val createAd = CreateAd(null, findViewById<EditText>(R.id.newad_desc).text.toString(),
                price, currency, categoryId, false, mainImage, findViewById<EditText>(R.id.newad_phone1).text.toString(), phone2, whatsapp, pictureArray )
                newAdPresenter.createNewAd(createAd)
                // The progress dialog is not cancelable, so it stays up until setAdCreated or
                // setAdCreateFailed dismisses it.
                dialog.show()

            }
        }

        findViewById<Toolbar>(R.id.newad_toolbar).setNavigationOnClickListener{
            onBackPressed()
        }
        // The presenter is assigned within onCreate, before any click can be delivered. Its two
        // requests answer through setCategories and setAdvertiseInfo.
        newAdPresenter = NewAdPresenter(this)
        newAdPresenter.getCategories()
        newAdPresenter.getAdvertiseInfo()

    }

    /**
     * Rebuilds the category spinner with a fixed header entry first, followed by each category
     * title in list order, so spinner position n corresponds to categories[n - 1]. Replacing
     * categoryList here keeps the submit handler's lookup in step with the spinner.
     */
    override fun setCategories(categories: ArrayList<Category>) {
        categoryList = categories
        val categoryNames: ArrayList<String> = ArrayList()
        categoryNames.add("Категориялар")
        for(i in 0 until  categories.size) {
            categoryNames.add(categories[i].title)
        }
        val adapter = ArrayAdapter<String> (this, android.R.layout.simple_spinner_dropdown_item, categoryNames)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        findViewById<Spinner>(R.id.newad_category).adapter = adapter
    }

    /**
     * The transparent background and missing title leave only the progress layout visible, and
     * setCancelable(false) stops back presses or outside taps from closing it.
     */
    private fun initProgressDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.progress_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Shows a non-cancelable confirmation and hides the progress dialog; tapping OK leaves the
     * screen through onBackPressed.
     */
    override fun setAdCreated() {
        AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle("Жөнөтүлдү!")
        .setMessage("Сиздин жарнама ийгиликтүү жөнөтүлдү. Жарнама модератор тарабынан текшерилгенден кийин жарыяланат!")
        .setPositiveButton("OK", object: DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                onBackPressed()
                dialogInterface?.dismiss()
            }
        })
        .show()
        dialog.dismiss()
    }

    /**
     * Shows the text from the presenter's Advertise in the helper view above the form.
     */
    override fun setAdvertiseInfo(advertise: Advertise) {
        findViewById<TextView>(R.id.newad_helper_text).text = advertise.text
    }

    /**
     * Reports a failure and hides the progress dialog. The entered fields and pictures stay in
     * place, so the user can submit again.
     */
    override fun setAdCreateFailed() {
        snackbar(findViewById<ConstraintLayout>(R.id.newad_layout), "Ошибка сервера!")
        dialog.dismiss()
    }

    /**
     * Builds a fresh bottom sheet on every tap, with add and delete actions. Both actions act on
     * the slot stored in toImage and then close the sheet.
     */
    private fun initBottomSheet() {
        val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(this)
        val view: View = layoutInflater.inflate(R.layout.photo_bottom_sheet, null)
        val addPhoto: TextView = view.findViewById(R.id.add_photo)
        val deletePhoto: TextView = view.findViewById(R.id.delete_photo)
        addPhoto.setOnClickListener {
            choosePhoto()
           bottomSheetDialog.dismiss()
        }
        deletePhoto.setOnClickListener {
           // Deleting resets the slot's path to empty, which drops the picture from the next
           // submit, and restores the placeholder image. Other values of toImage change nothing.
           when(toImage) {
               1 -> {
                   mainImagePath = ""
                   findViewById<ImageView>(R.id.newad_main_image).setImageResource(R.drawable.add_placeholder)
               }
               2 -> {
                   imageTwoPath = ""
                   findViewById<ImageView>(R.id.newad_image2).setImageResource(R.drawable.add_placeholder)
               }
               3 -> {
                   imageThreePath = ""
                   findViewById<ImageView>(R.id.newad_image3).setImageResource(R.drawable.add_placeholder)
               }
               4 -> {
                   imageFourPath = ""
                   findViewById<ImageView>(R.id.newad_image4).setImageResource(R.drawable.add_placeholder)
               }
               5 -> {
                   imageFivePath = ""
                   findViewById<ImageView>(R.id.newad_image5).setImageResource(R.drawable.add_placeholder)
               }

           }
            bottomSheetDialog.dismiss()

        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    /**
     * Opens the picker with only the gallery enabled and compression on; the picked file path
     * comes back through onActivityResult.
     */
    private fun choosePhoto() {
        val intent = Intent(this, ImageSelectActivity::class.java)
        intent.putExtra("flag_compress", true);
        intent.putExtra("flag_camera", false);
        intent.putExtra("flag_gallery", true);
        // Request codes 123..127 correspond to image slots 1..5
        when(toImage) {
            1 -> {
                startActivityForResult(intent, 123) }
            2 -> {
                startActivityForResult(intent, 124) }
            3 -> {
                startActivityForResult(intent, 125) }
            4 -> {
                startActivityForResult(intent, 126) }
            5 -> {
                startActivityForResult(intent, 127) }

        }

    }

    /**
     * Each request code fills its own slot, and only when the result is RESULT_OK with data, so a
     * cancelled pick leaves the previous picture in place. If no path is returned, the stored path
     * stays unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            123 -> if (data != null && resultCode == Activity.RESULT_OK) {
                val filePath: String? = data.getStringExtra("result_file_path");
                if (filePath != null) {
                    mainImagePath = filePath
                }
                val bitmap: Bitmap? = BitmapFactory.decodeFile(filePath);
                findViewById<ImageView>(R.id.newad_main_image).setImageBitmap(bitmap);
            }
            124 -> if (data != null && resultCode == Activity.RESULT_OK) {
                val filePath: String? = data.getStringExtra("result_file_path");

                if (filePath != null) {
                    imageTwoPath = filePath
                }
                val bitmap: Bitmap? = BitmapFactory.decodeFile(filePath);
                findViewById<ImageView>(R.id.newad_image2).setImageBitmap(bitmap);
            }
            125 -> if (data != null && resultCode == Activity.RESULT_OK) {
                val filePath: String? = data.getStringExtra("result_file_path");

                if (filePath != null) {
                    imageThreePath = filePath
                }
                val bitmap: Bitmap? = BitmapFactory.decodeFile(filePath);
                findViewById<ImageView>(R.id.newad_image3).setImageBitmap(bitmap);
            }
            126 -> if (data != null && resultCode == Activity.RESULT_OK) {
                val filePath: String? = data.getStringExtra("result_file_path");

                if (filePath != null) {
                    imageFourPath = filePath
                }
                val bitmap: Bitmap? = BitmapFactory.decodeFile(filePath);
                findViewById<ImageView>(R.id.newad_image4).setImageBitmap(bitmap);
            }
            127 -> if (data != null && resultCode == Activity.RESULT_OK) {
                val filePath: String? = data.getStringExtra("result_file_path");

                if (filePath != null) {
                    imageFivePath = filePath
                }
                val bitmap: Bitmap? = BitmapFactory.decodeFile(filePath);
                findViewById<ImageView>(R.id.newad_image5).setImageBitmap(bitmap);
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
