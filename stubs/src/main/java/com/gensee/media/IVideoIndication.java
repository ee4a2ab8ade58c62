// Stand-in for the live-class SDK (not served here): a view that shows the room's video.
package com.gensee.media;

public interface IVideoIndication {
}
