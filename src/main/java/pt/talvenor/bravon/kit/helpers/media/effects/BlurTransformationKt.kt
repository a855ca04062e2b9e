/*
 * Default fraction of the source size at which BlurTransformation blurs.
 */
@file:JvmName("BlurTransformationKt")

package pt.talvenor.bravon.kit.helpers.media.effects

internal const val DEFAULT_DOWN_SAMPLING = 0.5f
