package com.telmerio.vls.app.subscribe

import androidx.appcompat.app.AppCompatActivity

/**
 * The subscribe flow's screen; its own issue brings the flow in. Sign-up names it as an origin.
 */
class SubscribeActivity : AppCompatActivity()
