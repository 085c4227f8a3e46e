package com.ixdemex.mobiscore.ui.news

import androidx.appcompat.app.AppCompatActivity

/** The news screen; a news push only opens it. */
class NewsActivity : AppCompatActivity()
