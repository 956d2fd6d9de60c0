/*
 * Adapts a StreamScheduler to a StreamClient. Every audio or video reset the scheduler reports is
 * cast to ScreenHost and passed to the local onAudioDropped or onVideoDropped hook. That hook then
 * calls the owner's no-argument method of the same name, so the source value goes no further than
 * here.
 */
package app.data;

import codec.AudioCodec;
import codec.Target;
import app.ratelimit.RateLimiter;
import media.stream.StreamScheduler;
import timing.Clock;

/**
 * Forwards the scheduler's audio and video resets to the owner's onAudioDropped and onVideoDropped hooks.
 */
class ClientSession extends StreamScheduler {
	final StreamClient owner;
	
	ClientSession(final StreamClient owner, final Class<ScreenHost> sourceClass, final Clock clock, final AudioCodec audioCodec, final Target defaultTarget, final RateLimiter rateLimiter) {
		super(sourceClass, clock, audioCodec, defaultTarget, rateLimiter);
		this.owner = owner;
	}
	
	protected void onAudioDropped(final ScreenHost sourceValue) {
		owner.onAudioDropped();
	}
	
	protected void onVideoDropped(final ScreenHost sourceValue) {
		owner.onVideoDropped();
	}
	
	@Override
	protected void onAudioReset(final Enum sourceValue) {
		// Throws ClassCastException if the reset value is not a ScreenHost; the owner builds this
		// scheduler with ScreenHost.class as its source class.
		onAudioDropped((ScreenHost) sourceValue);
	}
	
	@Override
	protected void onVideoReset(final Enum sourceValue) {
		onVideoDropped((ScreenHost) sourceValue);
	}
}
