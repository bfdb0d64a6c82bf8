/*
 * Declares an empty Fragment with no layout or behavior of its own.
 */
package com.melvira.paper.ui.comment

import androidx.fragment.app.Fragment

class CommentsFragment : Fragment()
