package com.dradevan.PictureSlider;

/**
 * Notifier DocActivity keeps for the photo slider; no caller names a member.
 */
public interface IPhotoActionBarNotifier {
}
