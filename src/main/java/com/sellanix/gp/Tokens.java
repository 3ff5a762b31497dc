package com.sellanix.gp;

/**
 * The element tokens that split the publication list into publications, issues and documents.
 */
public class Tokens
{
	public static final String pubEndToken = "</pub>";
	public static final String issueStartToken = "<issue>";
	public static final String issueEndToken = "</issue>";
	public static final String docStartToken = "<document>";
}
