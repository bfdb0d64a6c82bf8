/*
 * Mutable event payload; every field stays null until the sender sets it.
 */
package com.melvira.paper.service.login

class LoginBean{
    var resultData:String?=null
    var code:Int?=null
    var isLogin:Boolean?=null
}
