package com.zentevio.mobile.bpm.domain;

/**
 * A routing rule of a flow option. The app only carries the list; the server applies the rules.
 */
public class Rule {
}
