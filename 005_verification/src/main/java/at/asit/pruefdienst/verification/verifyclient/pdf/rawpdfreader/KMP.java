package at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader;

import java.util.ArrayList;
import java.util.List;

/**
 * Knuth-Morris-Pratt byte search. The pattern must not be empty, since pi[1] needs a length of at
 * least 1.
 */
public final class KMP{

	/**
	 * pi[q] is the length of the longest proper prefix of the first q bytes that is also their
	 * suffix. For example, "abab" gives [0,0,0,1,2].
	 */
	private static int[] computePrefixFunction(byte[] pattern)
	{
		final int[] pi = new int[pattern.length + 1];
		pi[0] = 0;
		pi[1] = 0;
		int k = 0;
		for (int q = 1; q < pattern.length; q++) {
			while (k > 0 && pattern[k] != pattern[q]) {
				k = pi[k];
			}
			if (pattern[k] == pattern[q]) {
				k = k + 1;
			}
			pi[q + 1] = k;
		}
		return pi;
	}

	/**
	 *
	 * @param input data to search in
	 * @param searchLen length of search area in input
	 * @param pattern bytes to search for
	 * @param findAll whether to collect all non-overlapping matches or stop at the first one
	 * @return start indexes of the matches found, empty if none
	 */
	public static List<Integer> indexOf(byte[] input, int searchLen, byte[] pattern, boolean findAll)
	{
		final int[] pi = computePrefixFunction(pattern);
    final List<Integer> indexes = new ArrayList<>();
		//search
		int q = 0;
		// searchLen must not exceed input.length. Resetting q after a match makes matches
		// non-overlapping: "aa" in "aaaa" gives 0 and 2.
		for (int i = 0; i < searchLen; i++) {
			while (q > 0 && pattern[q] != input[i]) {
				q = pi[q];
			}
			if (pattern[q] == input[i]) {
				q = q + 1;
			}
			if (q == pattern.length) {
				final int foundPos = i + 1 - pattern.length;
        indexes.add(foundPos);
        if(!findAll) {
          return indexes;
        } else {
          q = 0;
        }
			}
		}
		return indexes;
	}
}
