/*
 * Subclasses the push SDK's service without adding anything.
 */
package com.melvira.paper.ui.service

import com.igexin.sdk.PushService

class PaperPushService : PushService()
