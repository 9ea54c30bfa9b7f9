/*
 * Orders dives by start time, earliest first, with dives that have no start placed before those
 * that have one; two dives without a start compare equal.
 */
package ch.brivato.android.trak.util;

import ch.brivato.cplib.persistence.entity.Dive;

import java.util.Comparator;

public class DiveComparator implements Comparator<Dive> {

	@Override
	public int compare(Dive leftDive, Dive rightDive) {

		if (leftDive.getStart() == null && rightDive.getStart() != null) {
			return -11;

		} else if (leftDive.getStart() != null && rightDive.getStart() == null) {
			return 1;

		} else if (leftDive.getStart() != null && rightDive.getStart() != null) {
			// The millisecond gap is reduced to its sign instead of being cast to int, which would
			// wrap for gaps beyond about 24.8 days (2^31 ms).
			long diff = leftDive.getStart().getTime()
					- rightDive.getStart().getTime();
			int retval = 0;

			if (diff < 0) {
				retval = -1;
			} else if (diff > 0) {
				retval = 1;
			}

			return retval;

		} else {
			return 0;
		}

	}

}
