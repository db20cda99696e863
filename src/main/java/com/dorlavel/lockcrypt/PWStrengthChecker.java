package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.GradientPanel;

import java.awt.Color;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * A collection of static methods to calculate password complexity
 * 
 */
public class PWStrengthChecker
{
	private static boolean debug = false;

	/**
	 * Scores a password from 0 to 100: length and character-class bonuses, minus penalties for
	 * repeats, same-class runs and three-character sequences. Example: "abc" gets 12 for length,
	 * -1 for letters only, -4 for two lowercase pairs and -3 for the sequence, so 4.
	 */
	public static int checkStrength(String password)
	{
		int nScore = 0, nLength = 0, nAlphaUC = 0, nAlphaLC = 0, nNumber = 0, nSymbol = 0, nMidChar = 0, nRepChar = 0, nConsecAlphaUC = 0, nConsecAlphaLC = 0, nConsecNumber = 0, nConsecSymbol = 0, nConsecCharType = 0, nSeqAlpha = 0, nSeqNumber = 0, nSeqChar = 0, nMultLength = 4, nMultNumber = 4, nMultSymbol = 6, nMultMidChar = 2, nMultConsecAlphaUC = 2, nMultConsecAlphaLC = 2, nMultConsecNumber = 2, nMultSeqAlpha = 3, nMultSeqNumber = 3;

		int nTmpAlphaUC = 0, nTmpAlphaLC = 0, nTmpNumber = 0, nTmpSymbol = 0;

		String sAlphas = "abcdefghijklmnopqrstuvwxyz";
		String sNumerics = "01234567890";

		if (password.length() > 0)
		{
			// Score contributions

			// Save length info
			nScore = (password.length() * nMultLength);
			nLength = password.length();

			// Save char info...
			for (int i = 0; i < nLength; i++)
			{
				char currentChar = password.charAt(i);

				if (Character.isUpperCase(currentChar))
				{
					// nTmp holds the index of the last character of this class, so a match one
					// position later counts as a consecutive pair.
					if ((nAlphaUC > 0) && (nTmpAlphaUC + 1) == i)
					{
						nConsecAlphaUC++;
						nConsecCharType++;
					}

					nTmpAlphaUC = i;
					nAlphaUC++;
				}
				else if (Character.isLowerCase(currentChar))
				{
					if ((nAlphaLC > 0) && (nTmpAlphaLC + 1) == i)
					{
						nConsecAlphaLC++;
						nConsecCharType++;
					}

					nTmpAlphaLC = i;
					nAlphaLC++;
				}
				// Factor in digits from 0-9 or unicode numbers
				else if (Character.isDigit(currentChar))
				{
					if (i > 0 && i < (nLength - 1))
						nMidChar++;

					if ((nNumber > 0) && (nTmpNumber + 1) == i)
					{
						nConsecNumber++;
						nConsecCharType++;
					}

					nTmpNumber = i;
					nNumber++;
				}
				else if (!Character.isLetter(currentChar) && !Character.isDigit(currentChar))
				{
					if (i > 0 && i < (nLength - 1))
						nMidChar++;

					if ((nSymbol > 0) && (nTmpSymbol + 1) == i)
					{
						nConsecSymbol++;
						nConsecCharType++;
					}

					nTmpSymbol = i;
					nSymbol++;
				}

				// Internal loop through password to check for repeat characters
				char currentCharLower = Character.toLowerCase(currentChar);
				for (int j = 0; j < nLength; j++)
					if ((currentCharLower == Character.toLowerCase(password.charAt(j))) && i != j)
					{
						nRepChar++;
					}
			}

			// Check for sequential alpha string patterns (forward and reverse)
			for (int s = 0; s <= 23; s++)
			{
				String sFwd = sAlphas.substring(s, s + 3);
				String sRev = new StringBuffer(sFwd).reverse().toString();

				if (password.toLowerCase().indexOf(sFwd) != -1 || password.toLowerCase().indexOf(sRev) != -1)
				{
					nSeqAlpha++;
					nSeqChar++;
				}
			}

			// Check for sequential numeric string patterns (forward and reverse)
			for (int s = 0; s <= 8; s++)
			{
				String sFwd = sNumerics.substring(s, s + 3);
				String sRev = new StringBuffer(sFwd).reverse().toString();

				if (password.toLowerCase().indexOf(sFwd) != -1 || password.toLowerCase().indexOf(sRev) != -1)
				{
					nSeqNumber++;
					nSeqChar++;
				}
			}

			// Modify overall score value based on usage vs requirements

			// Bonus for uppercase and lowercase letters mixed with other characters
			if (nAlphaUC > 0 && nAlphaUC < nLength)
				nScore = (nScore + ((nLength - nAlphaUC) * 2));

			if (nAlphaLC > 0 && nAlphaLC < nLength)
				nScore = (nScore + ((nLength - nAlphaLC) * 2));

			// Bonus for numbers and symbols
			if (nNumber > 0 && nNumber < nLength)
				nScore = (nScore + (nNumber * nMultNumber));

			if (nSymbol > 0)
				nScore = (nScore + (nSymbol * nMultSymbol));

			// Bonus for numbers or symbols that are not the first or last char
			if (nMidChar > 0)
				nScore = (nScore + (nMidChar * nMultMidChar));

			// Letters only, so subtract half the length
			if ((nAlphaLC > 0 || nAlphaUC > 0) && nSymbol == 0 && nNumber == 0)
				nScore = (nScore - nLength / 2);

			// Numbers only, so subtract half the length
			if (nAlphaLC == 0 && nAlphaUC == 0 && nSymbol == 0 && nNumber > 0)
				nScore = (nScore - nLength / 2);

			// Deductions for repeated characters
			if (nRepChar > 0)
				nScore = (nScore - (nRepChar * nRepChar / 2));

			// Deductions for consecutive letters of the same case
			if (nConsecAlphaUC > 0)
				nScore = (nScore - (nConsecAlphaUC * nMultConsecAlphaUC));

			if (nConsecAlphaLC > 0)
				nScore = (nScore - (nConsecAlphaLC * nMultConsecAlphaLC));

			// Deductions for consecutive numbers
			if (nConsecNumber > 0)
				nScore = (nScore - (nConsecNumber * nMultConsecNumber));

			// Deductions for sequential letters
			if (nSeqAlpha > 0)
				nScore = (nScore - (nSeqAlpha * nMultSeqAlpha));

			// Deductions for sequential numbers
			if (nSeqNumber > 0)
				nScore = (nScore - (nSeqNumber * nMultSeqNumber));

			// debug is never set in this class, so the breakdown prints only if its initializer is
			// changed.
			if (debug)
			{
				// Print a breakdown of the score
				String sAlphaUC = "0";
				String sAlphaLC = "0";
				String sNumber = "0";
				String sSymbol = "0";
				String sMidChar = "0";
				String sAlphasOnly = "0";
				String sNumbersOnly = "0";
				String sRepChar = "0";
				String sConsecAlphaUC = "0";
				String sConsecAlphaLC = "0";
				String sConsecNumber = "0";

				String sSeqAlpha = "0";
				String sSeqNumber = "0";

				if (nAlphaUC > 0 && nAlphaUC < nLength)
					sAlphaUC = "+ " + ((nLength - nAlphaUC) * 2);

				if (nAlphaLC > 0 && nAlphaLC < nLength)
					sAlphaLC = "+ " + ((nLength - nAlphaLC) * 2);

				if (nNumber > 0 && nNumber < nLength)
					sNumber = "+ " + (nNumber * nMultNumber);

				if (nSymbol > 0)
					sSymbol = "+ " + (nSymbol * nMultSymbol);

				if (nMidChar > 0)
					sMidChar = "+ " + (nMidChar * nMultMidChar);

				// Letters only
				if ((nAlphaLC > 0 || nAlphaUC > 0) && nSymbol == 0 && nNumber == 0)
					sAlphasOnly = "- " + nLength;

				// Numbers only
				if (nAlphaLC == 0 && nAlphaUC == 0 && nSymbol == 0 && nNumber > 0)
					sNumbersOnly = "- " + nLength;

				if (nRepChar > 0)
					sRepChar = "- " + nRepChar;

				// Deductions for consecutive letters of the same case
				if (nConsecAlphaUC > 0)
					sConsecAlphaUC = "- " + (nConsecAlphaUC * nMultConsecAlphaUC);

				if (nConsecAlphaLC > 0)
					sConsecAlphaLC = "- " + (nConsecAlphaLC * nMultConsecAlphaLC);

				// Deductions for consecutive numbers
				if (nConsecNumber > 0)
					sConsecNumber = "- " + (nConsecNumber * nMultConsecNumber);

				// Deductions for sequential letters
				if (nSeqAlpha > 0)
					sSeqAlpha = "- " + (nSeqAlpha * nMultSeqAlpha);

				// Deductions for sequential numbers
				if (nSeqNumber > 0)
					sSeqNumber = "- " + (nSeqNumber * nMultSeqNumber);

				System.out.println("---Password Analysis---");
				System.out.println("Score: " + (nScore) + "%");

				System.out.println("--Bonuses--");

				System.out.println("Length: +" + nScore);

				System.out.println("Contains Uppercase letters: " + sAlphaUC);
				System.out.println("Contains Lowercase letters: " + sAlphaLC);

				System.out.println("Contains Numbers: " + sNumber);

				System.out.println("Contains Symbols: " + sSymbol);

				System.out.println("Contains numbers/symbols: " + sMidChar);

				System.out.println("\n--Penalties--");

				System.out.println("Only letters: " + sAlphasOnly);

				System.out.println("Only numbers: " + sNumbersOnly);

				System.out.println("Repeated characters: " + sRepChar);

				System.out.println("Subsequents uppercase letters: " + sConsecAlphaUC);
				System.out.println("Subsequent lowercase letters: " + sConsecAlphaLC);

				System.out.println("Subsequent numbers: " + sConsecNumber);
				System.out.println("Sequential letters: " + sSeqAlpha);
				System.out.println("Sequential numbers: " + sSeqNumber);
			}
		}

		// The clamp also covers the empty string, which skips all scoring and stays 0.
		if (nScore > 100)
			nScore = 100;
		else if (nScore < 0)
			nScore = 0;

		return nScore;
	}

	/**
	 * Maps a score to a bundle label in bands of 20: 0-19, 20-39, 40-59, 60-79 and 80-100.
	 */
	public static String getStrengthDescription(int score, ResourceBundle lang)
	{
		String complexity = "";

		// Clamp to the valid range
		if (score > 100)
			score = 100;
		else if (score < 0)
			score = 0;

		if (score < 20)
			complexity = lang.getString("PW_VERYWEAK");
		else if (score < 40)
			complexity = lang.getString("PW_WEAK");
		else if (score < 60)
			complexity = lang.getString("PW_GOOD");
		else if (score < 80)
			complexity = lang.getString("PW_STRONG");
		else if (score <= 100)
			complexity = lang.getString("PW_VERYSTRONG");

		return complexity;
	}

	/**
	 * Hue runs from 0 (red) at 0% to 0.23 (yellow-green) at 100%; 50% gives 0.115. Saturation and
	 * brightness are fixed.
	 */
	public static Color calcHuePercentage(int percentage)
	{
		if (percentage <= 0)
			percentage = 0;
		else if (percentage >= 100)
			percentage = 100;

		// Hue from 0 to 0.23
		Float res = 0.23f * (new Float(percentage) / 100f);

		return Color.getHSBColor(res, 0.8f, 0.9f);
	}

	/**
	 * The gradient runs from the strength's colour to the colour 10 points higher, capped at 100.
	 */
	public static void setPanelGradient(GradientPanel panel, int pwStrength)
	{
		int nStart = pwStrength;
		int nEnd = pwStrength + 10;

		if (nStart < 0)
			nStart = 0;

		if (nEnd >= 100)
			nEnd = 100;

		panel.setGradient(calcHuePercentage(nStart), calcHuePercentage(nEnd));
	}

	/**
	 * Estimates brute-force bits as length * log2(pool). Each letter case adds 26 to the pool,
	 * digits add 10, and any symbol adds 10 plus 1 per distinct symbol. Example: "ab1!" gives a
	 * pool of 26+10+10+1 = 47, so 4*5.55 is about 22 bits.
	 */
	public static int calculateBitStrength(String password)
	{
		int poolsize = 0; // size of character pool for brute forcer

		int pwLength = password.length();

		if (pwLength == 0)
			return 0;

		boolean hasUpper = false;
		boolean hasLower = false;
		boolean hasNumeric = false;
		boolean hasSymbols = false;

		// Keeps track of the unique symbols used; each one adds to the pool size
		HashSet<Character> pool = new HashSet<Character>();

		for (int i = 0; i < pwLength; i++)
		{
			char currentChar = password.charAt(i);

			if (Character.isUpperCase(currentChar))
				hasUpper = true;
			else if (Character.isLowerCase(currentChar))
				hasLower = true;
			else if (Character.isDigit(currentChar))
				hasNumeric = true;
			else
			{
				// Anything not upper, lower or a digit counts as a symbol here, including caseless
				// letters.
				hasSymbols = true;
				if (pool.add(currentChar))
					poolsize++;
			}
		}

		if (hasUpper)
			poolsize += 26;

		if (hasLower)
			poolsize += 26;

		if (hasNumeric)
			poolsize += 10;

		if (hasSymbols)
			poolsize += 10;

		// log2(poolsize ^ length), computed without overflowing for long passwords
		double bitStrength = password.length() * Math.log((double) poolsize)
				/ Math.log(2.0);
		return (int) Math.round(bitStrength);
	}
}
