package com.calvolia.samrajya.armystatus.utilsfile

/**
 * Fields are filled in after construction; all string fields start out null.
 */
class WallpaperInfo {
    var status: Int = 0
    var name: String? = null
    var url: String? = null
    var thumbUrl: String? = null
    var path: String? = null
    var fileName: String? = null
    var category: String? = null
    var id: String? = null
    /** 2 marks an ad slot in the downloads grid. */
    var type: Int = 0


    init {
        // A new instance always starts with status 1, not the field's default of 0.
        this.status = 1
    }
}
