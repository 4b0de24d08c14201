/*
 * Offers two ways to save a person to the device contacts: open the system insert screen for a new
 * contact, or pick an existing contact and open its edit screen. newInstance packs the person's
 * fields into the arguments, and onInitViews reads them back and wires them to both buttons. The
 * create path first loads the avatar as a bitmap, from the given photo URL or from an authorized
 * API request, and builds and launches the insert intent only from the load callbacks. The update
 * path stores the parsed phones in a field and launches the contact picker. onActivityResult then
 * adds those phones to the chosen contact's edit screen and dismisses the dialog.
 */
package ir.nordetor.application.view.people.dialog.addcontact

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.component.redirectglide.PersonAvatarGlideUrl
import java.io.ByteArrayOutputStream

class AddContactDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_add_contact) {

    companion object {

        /**
         * Matched in onActivityResult to pick out the contact picker's result from any other
         * result this fragment receives.
         */
        const val REQUEST_CODE_PICK_CONTACT = 9

        /**
         * The keys written here must match those read in onInitViews; arguments are kept by the
         * fragment framework across recreation, unlike constructor parameters.
         */
        fun newInstance(
            personCode: String, name: String, family: String, phone: String, photoUrl: String
        ): AddContactDialogFragment {

            val fragment = AddContactDialogFragment()

            val bundle = Bundle()
            bundle.putString("personCode", personCode)
            bundle.putString("name", name)
            bundle.putString("family", family)
            bundle.putString("phone", phone)
            bundle.putString("photoUrl", photoUrl)
            fragment.arguments = bundle

            return fragment

        }
    }

    /**
     * Carries the phones from the picker launch to onActivityResult, which cannot see the click
     * handler's locals; it stays null until the update button is pressed.
     */
    private var updateExistingContactPhones: List<String>? = null

    override fun onInitViews(rootView: View) {

        initWindow()

        val personCode = arguments?.getString("personCode")
        val name = arguments?.getString("name")
        val family = arguments?.getString("family")
        // The phone argument may hold several comma-separated numbers, e.g. "111,222" gives two
        // entries and so two phone rows in each intent below.
        val phones = arguments?.getString("phone")?.split(",")
        val photoUrl = arguments?.getString("photoUrl")

        rootView.findViewById<MaterialButton>(R.id.createNewContactButton).setOnClickListener {

            val intent = Intent(Intent.ACTION_INSERT)
            intent.type = ContactsContract.RawContacts.CONTENT_TYPE
            intent.putExtra(ContactsContract.Intents.Insert.NAME, "$name $family")

            // Holds one Phone data row per number; addContact appends the photo row later, so the
            // list is complete only once the avatar load has ended.
            val valuesList = ArrayList<ContentValues>()
            phones?.forEach {
                val numberValues = ContentValues()
                numberValues.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                )
                numberValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, it)
                valuesList.add(numberValues)
            }

            // Runs only after the avatar load ends, whether it succeeds or fails, so the insert
            // screen opens, with or without a picture, while this dialog is still attached.
            fun addContact(avatar: Bitmap?) {
                if (!isAdded) return
                val avatarValues = ContentValues()
                avatarValues.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                )
                if (avatar != null) {
                    avatarValues.put(
                        ContactsContract.CommonDataKinds.Photo.PHOTO, convertToByteArray(avatar)
                    )
                }
                // The photo row is appended whether or not picture bytes were put into it.
                valuesList.add(avatarValues)

                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, valuesList)

                startActivity(intent)

                dismiss()
            }

            // The same request manager that starts the load later clears the future, so the loaded
            // bitmap is released by the loader that made it.
            val requestManager = Glide.with(rootView.context)
            val glideBuilder = requestManager.asBitmap()

            // Without a photo URL, the avatar is fetched from the API using the stored access token
            val url = if (photoUrl.isNullOrBlank()) PersonAvatarGlideUrl(
                "https://api.contacts.example/v1/Persons/$personCode/Pic",
                object : Headers {
                    override fun getHeaders(): MutableMap<String, String> {
                        return mutableMapOf<String, String>().apply {
                            set("Content-Type", "application/json")
                            set(
                                "Authorization", PreferenceManager.getInstance(rootView.context)
                                    .accessToken!!
                            )
                        }
                    }
                }) else photoUrl

            var avatarFuture: FutureTarget<Bitmap>? = null
            // Declared first as a var so the listener can refer to the future that submit returns;
            // the clears are posted to the main thread, which is still running this click handler,
            // so they run only after this assignment.
            avatarFuture = glideBuilder.load(url).apply {
                listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        addContact(null)
                        // Loads cannot be cleared inside this callback, so it is done afterwards.
                        Handler(Looper.getMainLooper()).post { requestManager.clear(avatarFuture) }
                        // Returning false leaves the failure to the loader's normal handling
                        // instead of marking it as handled here.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                        dataSource: com.bumptech.glide.load.DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        addContact(resource)
                        // Hands the bitmap back to the loader once it has been used.
                        Handler(Looper.getMainLooper()).post { requestManager.clear(avatarFuture) }
                        // Returning false also lets the future target receive the bitmap as usual.
                        return false
                    }

                })
            }.submit()

        }

        rootView.findViewById<MaterialButton>(R.id.updateExistingContactButton)
            .setOnClickListener {
                // Saved here because the picker result arrives later, in a separate callback.
                updateExistingContactPhones = phones
                startActivityForResult(
                    Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    REQUEST_CODE_PICK_CONTACT
                )
            }

    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. The bitmap stays owned by
     * the image loader and is not recycled here.
     */
    private fun convertToByteArray(bitmap: Bitmap): ByteArray {
        ByteArrayOutputStream().also { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            // Returns from inside also, so the bytes are copied out before the stream is closed.
            stream.flush()
            return stream.toByteArray().also {
                stream.close()
            }
        }
    }

    private fun initWindow() {

        val screenSize = getScreenSize(getActivityContext())
        val ratio = 0.8

        // Uses the x size in portrait and the y size otherwise; e.g. a size of 1080 times 0.8
        // gives 864.0, which toInt sets as an 864 px width on the content layout.
        val length = (if (isDisplayPortrait(getActivityContext())) screenSize.x else screenSize.y)

        val width = length * ratio

        getRootView().findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            width.toInt()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or any other request code does nothing beyond the superclass call, and
        // a result without a contact URI also leaves the dialog open.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {

            data?.data?.let { selectedContactUri ->

                val intent = Intent(Intent.ACTION_EDIT)
                // The edit screen opens on the picked contact, and the rows in Insert.DATA are
                // passed to it; these carry only phones, not the avatar.
                intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
                intent.data = selectedContactUri

                val valuesList = ArrayList<ContentValues>()
                updateExistingContactPhones?.forEach {
                    val numberValues = ContentValues()
                    numberValues.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    )
                    numberValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, it)
                    valuesList.add(numberValues)
                }
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, valuesList)
                startActivity(intent)

                // The dialog is dismissed only after the edit screen has been launched.
                dismiss()

            }

        }

    }

}
