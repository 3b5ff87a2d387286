package net.dalbetra.sandzakoutdoor.data

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Uploads an image as a multipart "file" part, with an optional "kind" text part, and returns its URL. */
suspend fun uploadPhoto(
    data: ByteArray, mime: String, filename: String, kind: String?, apiService: ApiService,
): String {
    // An unparseable mime gives a null media type, so the file part carries no content type.
    val part = MultipartBody.Part.createFormData(
        "file", filename, data.toRequestBody(mime.toMediaTypeOrNull()),
    )
    // A null kind is passed as a null body.
    val kindBody = kind?.toRequestBody("text/plain".toMediaTypeOrNull())
    return apiService.upload(part, kindBody).url
}
