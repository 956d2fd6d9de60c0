/*
 * Walks FLV tags from a shared iterator and writes accepted ones to a MediaSession, pacing audio
 * against the wall clock when throttling is on. Only MP3 audio at 44 kHz, 16-bit stereo, and AVC
 * key or inter video frames are written; anything else is printed and skipped. The frame indexes
 * and the audio time base live in Cells shared with the creator, so a rerun after a delay keeps
 * numbering and timing where they were. When the iterator runs dry or an exception escapes, the
 * reader is closed and the sink is finished if closeOnFinish is set.
 */
package app.data;

import media.flv.AudioTag;
import media.flv.FlvReader;
import media.flv.FrameType;
import media.flv.SoundFormat;
import media.flv.SoundRate;
import media.flv.Tag;
import media.flv.VideoCodec;
import media.flv.VideoTag;
import media.MediaSession;
import app.scheduler.TaskRunner;
import holder.Cell;

import java.util.Iterator;

class FlvTagTask implements Runnable {
	private final Iterator<Tag> tags;
	/**
	 * True until the first accepted audio tag fixes the time base in startTimeMillis and
	 * firstTimestamp.
	 */
	private final Cell<Boolean> first;
	private final Cell<Long> startTimeMillis;
	private final Cell<Integer> firstTimestamp;
	private final MediaSession sink;
	/**
	 * audioIndex and videoIndex are separate counters, each incremented once per frame written, so
	 * each track is numbered on its own.
	 */
	private final Cell<Integer> audioIndex;
	private final boolean throttle;
	private final TaskRunner scheduler;
	private final Cell<Integer> videoIndex;
	private final FlvReader reader;
	private final boolean closeOnFinish;
	private final Cell<Runnable> runnableHolder;
	
	FlvTagTask(final Iterator<Tag> tags, final Cell<Boolean> first, final Cell<Long> startTimeMillis, final Cell<Integer> firstTimestamp, final MediaSession sink, final Cell<Integer> audioIndex, final boolean throttle, final TaskRunner scheduler, final Cell<Integer> videoIndex, final FlvReader reader, final boolean closeOnFinish, final Cell<Runnable> runnableHolder) {
		this.tags = tags;
		this.first = first;
		this.startTimeMillis = startTimeMillis;
		this.firstTimestamp = firstTimestamp;
		this.sink = sink;
		this.audioIndex = audioIndex;
		this.throttle = throttle;
		this.scheduler = scheduler;
		this.videoIndex = videoIndex;
		this.reader = reader;
		this.closeOnFinish = closeOnFinish;
		this.runnableHolder = runnableHolder;
	}
	
	@Override
	public void run() {
		try {
			while (tags.hasNext()) {
				Tag tag = tags.next();
				if (tag instanceof AudioTag) {
					AudioTag audio = (AudioTag) tag;
					if (audio.soundFormat == SoundFormat.MP3 && audio.soundRate == SoundRate.SR_44KHZ && audio.sixteen && audio.stereo) {
						long delay;
						// The first accepted audio tag anchors stream time to the wall clock and
						// is never delayed.
						if (first.value) {
							startTimeMillis.value = System.currentTimeMillis();
							firstTimestamp.value = audio.timestamp;
							first.value = false;
							delay = 0;
						} else {
							// The delay is how far stream time runs ahead of elapsed real time.
							// For example, a first tag at 1000 ms, this tag at 3000 ms and 1500 ms
							// elapsed gives (3000 - 1000) - 1500 = 500 ms.
							delay = (audio.timestamp - firstTimestamp.value) - (System.currentTimeMillis() - startTimeMillis.value);
						}
						// Audio and video timestamps are both shifted down by 65536, which keeps
						// the two tracks on one time base. The frame is written before the delay
						// check, so a pause starts after it.
						sink.writeAudioFrame(audioIndex.value++, audio.timestamp - 65536L, audio.data, 0, audio.data.length);
						// Only audio tags can pause the loop; video is written as fast as the
						// iterator yields it. The return skips the close and finish below, and the
						// rerun picks up at the next tag because the iterator keeps its position.
						if (throttle && delay > 0) {
							// Pause until the stream time catches up with the wall clock
							scheduler.addDelayedAfter(new ResumeTask(this, runnableHolder), (int) delay);
							return;
						}
					} else {
						System.out.println("Invalid audio format: " + audio.soundFormat + "(" + audio.soundRate + ", 16bit: " + audio.sixteen + ", stereo: " + audio.stereo);
					}
				} else if (tag instanceof VideoTag) {
					VideoTag video = (VideoTag) tag;
					if (video.codecId == VideoCodec.AVC) {
						if (video.frameType == FrameType.KEY_FRAME) {
							sink.writeKeyFrame(videoIndex.value++, video.timestamp - 65536L, video.data, 0, video.data.length);
						} else if (video.frameType == FrameType.INTER_FRAME) {
							sink.writeDeltaFrame(videoIndex.value++, video.timestamp - 65536L, video.data, 0, video.data.length);
						} else {
							System.out.println("Invalid video frame type: " + video.frameType);
						}
					} else {
						System.out.println("Invalid video codec: " + video.codecId);
					}
				} else {
					System.out.println("Unknown FLV tag type: " + tag.getClass().getSimpleName());
				}
			}
			// Reached only when the iterator is exhausted, never after a throttle return.
			reader.close();
			if (closeOnFinish) sink.finish();
		} catch (final Exception ex) {
			ex.printStackTrace();
			// A failure while closing is swallowed so that the sink is still finished below.
			try {
				reader.close();
			} catch (final Exception closeEx) {
			}
			if (closeOnFinish) sink.finish();
		}
	}
}
