package com.telmerio.vls.app.subscribe

import androidx.appcompat.app.AppCompatActivity

/**
 * The subscribe flow's host; the subscribe issue brings its screen.
 */
class SubscribeActivity : AppCompatActivity()
