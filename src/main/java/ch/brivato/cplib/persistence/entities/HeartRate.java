/*
 * Declares getters and setters for five short heart-rate summaries (average, setMax, max, min and
 * base) and for a short[] trend.
 */
package ch.brivato.cplib.persistence.entities;

public interface HeartRate {
	short getAvgHeartRt();

	short getSetMaxHeartRt();

	short getMaxHeartRt();

	short getMinHeartRt();

	short getBaseHeartRt();

	void setAvgHeartRt(short avgHeartRt);

	void setSetMaxHeartRt(short setMaxHeartRt);

	void setMaxHeartRt(short maxHeartRt);

	void setMinHeartRt(short minHeartRt);

	void setBaseHeartRt(short baseHeartRt);

	short[] getHeartTrend();

	void setHeartTrend(short[] heartTrend);
}
