/*
 * Receives a list of AudioTask objects through one setResults call.
 */
package com.peltenex.quran.listener;

import java.util.List;

import com.peltenex.quran.audio.AudioTask;

public interface ResultsConsumer {
	void setResults(List<AudioTask> tasks);
}
