package com.fensabex.wirtshaus

/**
 * Basic model for buddy widget content
 */
data class BuddyWidgetContent(val message: String,
                              val imageUrl: String? = null,
                              val expires: Long? = null)
