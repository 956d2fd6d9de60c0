package app.data;

import codec.AudioCodec;
import codec.Target;
import app.ratelimit.RateLimiter;
import media.stream.StreamScheduler;
import timing.Clock;

/**
 * Forwards the scheduler's audio and video resets to the owner's onReady and onClosed hooks.
 */
class ClientSession extends StreamScheduler {
	final StreamClient owner;
	
	ClientSession(final StreamClient owner, final Class<ScreenHost> sourceClass, final Clock clock, final AudioCodec audioCodec, final Target targetRule, final RateLimiter rateLimiter) {
		super(sourceClass, clock, audioCodec, targetRule, rateLimiter);
		this.owner = owner;
	}
	
	protected void onEnter(final ScreenHost sourceValue) {
		owner.onReady();
	}
	
	protected void onExit(final ScreenHost sourceValue) {
		owner.onClosed();
	}
	
	@Override
	protected void onAudioReset(final Enum sourceValue) {
		onEnter((ScreenHost) sourceValue);
	}
	
	@Override
	protected void onVideoReset(final Enum sourceValue) {
		onExit((ScreenHost) sourceValue);
	}
}
