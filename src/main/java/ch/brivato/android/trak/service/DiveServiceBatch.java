/*
 * Runs the inherited dive merge inside one ORMLite batch task on the Logbook DAO, so every save it
 * triggers goes through callBatchTasks together.
 */
package ch.brivato.android.trak.service;

import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;

import java.util.Collection;
import java.util.concurrent.Callable;

public class DiveServiceBatch extends DiveServiceDefault {


	@Override
	public int updateLogbook(final Logbook logbook,	final Collection<Dive> dives) {
		return (Integer) getDao(Logbook.class).callBatchTasks(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// The qualified super call reaches the DiveServiceDefault version; a plain
				// updateLogbook call would recurse into this override.
				return DiveServiceBatch.super.updateLogbook(logbook, dives);
			}
		});
	}

}
