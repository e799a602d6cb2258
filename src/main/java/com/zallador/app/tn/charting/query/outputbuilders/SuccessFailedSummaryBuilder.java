/*
 * Turns per-status counts into whole-number percentages for the success/failed chart. The six
 * status codes are summed into a success group and a failed group. A total block gives each
 * group's share of all documents, and the success and failed blocks split each group among its
 * three statuses. Each set of rounded percentages is adjusted by fudge so it adds to 100. The
 * total block is left out when there are no counts, and a group's block is left out when the group
 * is empty or its share rounds to zero.
 */
package com.zallador.app.tn.charting.query.outputbuilders;

import com.zallador.app.tn.charting.query.common.AbstractChartOutputBuilder;
import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.SummaryChartsAPIConstants;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
{
  "data": {
    "ProcessingStatus":{
      "total":{
      "SUCCESS": 67,
      "FAILED": 33
      },
      "success":{
        "DONE": 23,
        "RESUBMITTED": 23,
        "REPROCESSED": 54
      },
      "failed":{
        "DONE W/ ERRORS": 33,
        "RESUBMITTED W/ ERROR": 33,
        "REPROCESSED W/ ERROR": 34
      }
	  }
  }
}
*/
public final class SuccessFailedSummaryBuilder extends
		AbstractChartOutputBuilder{

	private static SuccessFailedSummaryBuilder instance = new SuccessFailedSummaryBuilder();
	//Throwing expections are not required here!
	private SuccessFailedSummaryBuilder() {
	}
	/**
	 * Each status's byte code is the key looked up in the results map. DONE, RESUBMITTED and
	 * REPROCESSED count as success, and the three W/ ERROR statuses count as failed.
	 */
	private enum ProcessingStatus{
		DONE((byte) 1), RESUBMITTED((byte) 10), REPROCESSED((byte) 11), DONEWERROR((byte) 3), RESUBMITTEDWERROR(
				(byte) 14), REPROCESSEDWERROR((byte) 15);
		byte procStatus;

		private ProcessingStatus(byte st) {
			procStatus = st;
		}

		public byte getStatus() {
			return procStatus;
		}
	}
	
	public static SuccessFailedSummaryBuilder getInstance() {
		return instance;
	}

	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData level1 = IDataFactory.create();
		IData level2 = IDataFactory.create();
		IData level3 = IDataFactory.create();

		Map<String, Map<Byte,Float>> r = (Map<String, Map<Byte,Float>>) (Map) buildInputs.getResults();
		// Counts come only from the ProcessingStatus entry of the results, keyed by status code as
		// a Byte, with float counts.
		Map<Byte, Float> result = r.get(SummaryChartsAPIConstants.SFSUMMARY_INPUT_FACET_PROCSTATUS);
		float successCount=0;
		float failedCount=0;

		successCount = getCountfromMapByPs(result, ProcessingStatus.DONE.getStatus())
				+ getCountfromMapByPs(result, ProcessingStatus.RESUBMITTED.getStatus())
				+ getCountfromMapByPs(result, ProcessingStatus.REPROCESSED.getStatus());

		failedCount = getCountfromMapByPs(result, ProcessingStatus.DONEWERROR.getStatus())
				+ getCountfromMapByPs(result, ProcessingStatus.RESUBMITTEDWERROR.getStatus())
				+ getCountfromMapByPs(result, ProcessingStatus.REPROCESSEDWERROR.getStatus());

		Byte value1;
		Byte value2;
		Byte value3;
		byte sum;
		List<Byte> values;
		IData total = null;
		// Guards the divisions below: with no documents at all, no percentages are computed and
		// total stays null. Example: success 2 and failed 1 give 66.67, rounded to 67, and 33.33,
		// rounded to 33, which already sum to 100.
		if (!(successCount + failedCount == 0.0f)) {
			value1 = Integer.valueOf(Math.round
					((successCount / (successCount + failedCount)) * 100))
					.byteValue();

			value2 = Integer.valueOf(Math.round
					((failedCount / (successCount + failedCount)) * 100))
					.byteValue();

			sum = Integer.valueOf(value1 + value2).byteValue();
			//if it does not add up to 100 then add the remaining/excess to highest value
			if (sum != 100) {
				// Example needing the adjustment: success 1 and failed 7 give 12.5, rounded to 13,
				// and 87.5, rounded to 88, for a sum of 101. Fudge takes 1 from 88, leaving 13 and
				// 87.
				values = new ArrayList<Byte>();
				values.add(0, value1);
				values.add(1, value2);
				values = fudge(values, sum);
				value1 = values.get(0);
				value2 = values.get(1);
			}

			total = IDataFactory.create();
			ValuesEmulator.put(total, SummaryChartsAPIConstants.SUCCESS, value1);
			ValuesEmulator.put(total, SummaryChartsAPIConstants.FAILED, value2);
		}

		IData success = null;
		IData failed = null;

		// successCount is tested first because total is built whenever it is non-zero, so total is
		// only read once it exists. A group whose count is positive but whose share rounded to 0,
		// such as 1 success in 1000, gets no breakdown block.
		if ((successCount != 0.0f)
				&& ((Byte) ValuesEmulator.get(total, SummaryChartsAPIConstants.SUCCESS) != 0)) {
			value1 = Integer
					.valueOf(
							Math.round(getCountfromMapByPs(result,ProcessingStatus.DONE.getStatus())/ successCount * 100))
					.byteValue();
			value2 = Integer
					.valueOf(
							Math.round(getCountfromMapByPs(result,ProcessingStatus.RESUBMITTED.getStatus())/ successCount * 100))
					.byteValue();
			value3 = Integer
					.valueOf(
							Math.round(getCountfromMapByPs(result,ProcessingStatus.REPROCESSED.getStatus())/ successCount * 100))
					.byteValue();
			// Example: DONE, RESUBMITTED and REPROCESSED at 1 each give 33.33, rounded to 33 three
			// times, for a sum of 99. Fudge adds 1 to the first largest value, giving 34, 33 and
			// 33.
			sum = Integer.valueOf(value1 + value2 + value3).byteValue();

			if (sum != 100) {
				values = new ArrayList<Byte>();
				values.add(0, value1);
				values.add(1, value2);
				values.add(2, value3);
				values = fudge(values, sum);
				value1 = values.get(0);
				value2 = values.get(1);
				value3 = values.get(2);
			}

			success = IDataFactory.create();
			ValuesEmulator.put(success, SummaryChartsAPIConstants.DONE, value1);
			ValuesEmulator.put(success, SummaryChartsAPIConstants.RESUBMITTED,
					value2);
			ValuesEmulator.put(success, SummaryChartsAPIConstants.REPROCESSED,
					value3);

		}

		if ((failedCount != 0.0f)
				&& ((Byte) ValuesEmulator.get(total, SummaryChartsAPIConstants.FAILED) != 0)) {
			value1 = Integer
					.valueOf(
							Math.round(getCountfromMapByPs(result,ProcessingStatus.DONEWERROR.getStatus())
									/ failedCount * 100)).byteValue();
			value2 = Integer
					.valueOf(
							Math.round(getCountfromMapByPs(result,ProcessingStatus.RESUBMITTEDWERROR.getStatus())
									/ failedCount * 100)).byteValue();
			value3 = Integer
					.valueOf(
							Math.round(getCountfromMapByPs(result,ProcessingStatus.REPROCESSEDWERROR.getStatus())
									/ failedCount * 100)).byteValue();
			sum = Integer.valueOf(value1 + value2 + value3).byteValue();

			if (sum != 100) {
				values = new ArrayList<Byte>();
				values.add(0, value1);
				values.add(1, value2);
				values.add(2, value3);
				values = fudge(values, sum);
				value1 = values.get(0);
				value2 = values.get(1);
				value3 = values.get(2);
			}

			failed = IDataFactory.create();
			ValuesEmulator.put(failed, SummaryChartsAPIConstants.DONEWERROR,
					value1);
			ValuesEmulator.put(failed,
					SummaryChartsAPIConstants.RESUBMITTEDWERROR, value2);
			ValuesEmulator.put(failed,
					SummaryChartsAPIConstants.REPROCESSEDWERROR, value3);
		}

		// Only the blocks that were built are added, so an empty result yields data with an empty
		// ProcessingStatus entry.
		if (total != null)
			ValuesEmulator.put(level3, SummaryChartsAPIConstants.TOTAL, total);

		if (success != null)
			ValuesEmulator.put(level3, SummaryChartsAPIConstants.SUCCESSKEY,
					success);

		if (failed != null)
			ValuesEmulator.put(level3, SummaryChartsAPIConstants.FAILEDKEY, failed);

		ValuesEmulator.put(level2, SummaryChartsAPIConstants.SFSUMMARY_INPUT_FACET_PROCSTATUS, level3);
		ValuesEmulator.put(level1, SummaryChartsAPIConstants.DATA, level2);
		return level1;
	}

	/**
	 * Changes the list in place and returns it; only the largest value moves, by exactly the gap
	 * between sum and 100.
	 */
	private List<Byte> fudge(List<Byte> values, byte sum) {

		// Rounded percentages may not add up to 100; the difference is
		// taken from or given to the largest value.

		Byte max = Collections.max(values);
		// indexOf returns the first position holding the maximum, so on ties the earliest value
		// takes the adjustment. Reinserting at the same index keeps the order that the caller maps
		// back to its output keys.
		int i = values.indexOf(max);
		values.remove(i);

		if (sum > 100)
			values.add(i, Byte.valueOf(Integer.valueOf(max - (sum - 100)).byteValue()));
		else
			values.add(i, Byte.valueOf(Integer.valueOf(max + (100 - sum)).byteValue()));

		return values;
	}
	
	/**
	 * To provide null check for Map
	 */
	private float getCountfromMapByPs(Map<Byte,Float> result, byte ps){
		// A status missing from the map counts as 0, so it adds nothing to either group.
		if(result.get(ps)!=null)
			return result.get(ps).floatValue();
		else
			return 0.0f;
	}

}
