package com.oplus.feed.component.react

/**
 * Interface for RN host to receive permission request
 * */
interface IPermissionListener {
}
