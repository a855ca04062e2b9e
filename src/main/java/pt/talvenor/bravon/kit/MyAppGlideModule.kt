/*
 * Registers the app-wide Glide module, so Glide's annotation processor generates the app's Glide
 * API.
 */
package pt.talvenor.bravon.kit

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
