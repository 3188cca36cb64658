/*
 * Empty marker supertype that the feed component interfaces extend.
 */
package com.oplus.feed.component

interface IFeedComponent {
}
