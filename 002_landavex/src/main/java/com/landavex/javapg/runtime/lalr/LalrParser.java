package com.landavex.javapg.runtime.lalr;

import com.landavex.javapg.runtime.lexer.base.Lexer;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.parser.Parser;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Node;

import java.io.IOException;
import java.util.LinkedList;

/**
 * <p>
 * The parser reads tokens from the lexer and builds a tree.
 * </p>
 */

public class LalrParser extends Parser {

	// ------------------------------------------------------------------

	public LalrParser(Class<? extends Lexer> lexerClass, MessageReporter rep, Node[] nodes,
			short[][] actionTables, short[][] gotoTables, short[] reductionTable) {
		super(lexerClass, rep);
		this.nodes = nodes;
		this.actionTables = actionTables;
		this.gotoTables = gotoTables;
		this.reductionTable = reductionTable;
	}

	// ------------------------------------------------------------------

	static class Snapshot {
		/**
		 * Copies entries 0 to sp-2 of both stacks, e.g. sp=3 copies indexes 0 and 1. sp must be at
		 * least 1, or the array sizes are negative.
		 */
		Snapshot(short state, int sp, short[] stateStack, Object[] nodeStack) {
			this.state = state;
			this.sp = sp;
			this.stateStack = new short[sp - 1];
			this.nodeStack = new Object[sp - 1];

			System.arraycopy(stateStack, 0, this.stateStack, 0, sp - 1);
			System.arraycopy(nodeStack, 0, this.nodeStack, 0, sp - 1);
		}
		
		short state;
		int sp;
		short[] stateStack;
		Object[] nodeStack;
	}

	// ------------------------------------------------------------------

	class ParserState extends Snapshot {
		ParserState(short state, int sp, short[] stateStack, Object[] nodeStack, int actionTableIndex, int lookAhead) throws IOException {

			super(state, sp, stateStack, nodeStack);

			// Each mark must be released once, through releasePosition or the cleanup loop at the
			// end of doParse.
			lexerPosition = m_Lexer.markPosition();
			this.lookAhead = lookAhead;
			this.actionTableIndex = actionTableIndex;
		}

		void releasePosition() {
			m_Lexer.releasePosition(lexerPosition);
			lexerPosition = null;
		}

		Object lexerPosition;
		int actionTableIndex;
		int lookAhead;
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Called for each token before it is shifted. If it returns true, all
	 * saved parser states are discarded.
	 * </p>
	 * 
	 * @param tok the token which will be shifted next
	 * @return true if the saved parser states should be discarded
	 */
	protected boolean shiftToken(int tok) {
		// The default never discards saved states, so backtracking is always possible.
		return false;
	}

	// ------------------------------------------------------------------

	@Override
	protected InnerNode doParse() throws IOException {

		boolean result = false;
		boolean done = false;
		
		short state = 0;
		int sp = 0;
		short[] stateStack = new short[STACK_SIZE];
		Object[] nodeStack = new Object[STACK_SIZE];
		int lookAhead = m_Lexer.nextToken();
		boolean isWeak = m_Lexer.isWeakToken();
		int actionTableStartIndex = 0;
		short actionTableLookAhead = -1;
		// will contain ParserState objects
		LinkedList<ParserState> parserStateStack = new LinkedList<ParserState>();

		// The start state is pushed first; sp is the count of filled state slots, and nodeStack[i]
		// holds the symbol shifted into stateStack[i + 1].
		stateStack[sp++] = state;

		do {
			short[] actionTable = actionTables[state];
			int action = ERROR;

			// A resumed scan must restart at an entry for the same lookahead it was saved with.
			assert actionTableStartIndex == 0 || actionTable[actionTableStartIndex] == lookAhead;
			int actionTableIndex;
			// Entries are (token, action) pairs. Token -1 is a default that matches any token. No
			// match leaves action 0, which is ERROR.
			for (actionTableIndex = actionTableStartIndex; actionTableIndex < actionTable.length; actionTableIndex += 2) {

				actionTableLookAhead = actionTable[actionTableIndex];
				
				if (actionTableLookAhead == lookAhead || actionTableLookAhead == -1) {
					action = actionTable[actionTableIndex + 1];
					break;
				}
			}

			actionTableStartIndex = 0;

			// The top two bits choose the kind; the low 14 bits hold the target state or rule
			// number, e.g. 0x4005 shifts to state 5 and 0x8005 reduces by rule 5.
			switch (action & 0xc000) {

			// shift
			case SHIFT: {

				// hook for special tokens (e.g. comments or preprocessor commands)
				if (shiftToken(lookAhead)) {
					// if shiftToken() returned true, discard saved parser states
					while (!parserStateStack.isEmpty()) {
						ParserState savedState = parserStateStack.removeFirst();
						savedState.releasePosition();
					}
				}
				// get the new state
				// mask state information
				state = (short) (action & 0x3FFF);

				// write state
				stateStack[sp] = state;

				Position pos = m_Lexer.getPosition();
				String lexeme;
				// Only weak or variable tokens keep their text. Shifting EOF_TOKEN without text ends
				// the loop.
				if (m_Lexer.isWeakToken() || m_Lexer.isVariable(lookAhead)) {
					lexeme = m_Lexer.getLexeme();
				} else {
					lexeme = null;
					if (lookAhead == Lexer.EOF_TOKEN) {
						done = true;
					}
				}

				// save node if necessary
				if (m_Lexer.isPrecious(lookAhead)) {
					// SHIFT encountered, create node

					// create a clone filled with defaults
					Node node = nodes[lookAhead - 2].clone(null);

					// store node
					nodeStack[sp - 1] = node;

					node.setPosition(pos);
					node.setType(lookAhead);
					if (lexeme != null) {
						node.setLexeme(lexeme);
					}
				} else {
					// A null placeholder keeps the node stack aligned with the rule length used in
					// reductions.
					nodeStack[sp - 1] = null;
				}

				++sp;
				lookAhead = m_Lexer.nextToken();
				isWeak = m_Lexer.isWeakToken();
				
				if (isWeak) {
					// Saved after the shift with the alternate token as lookahead, so a later
					// error can resume from here reading the weak token the other way.
					ParserState parserState = new ParserState(state, sp, stateStack, nodeStack, 0, m_Lexer.getAlternateToken());
					parserStateStack.addLast(parserState);
				}
				break;
			}

			// reduce
			case REDUCE: {

				// A following pair for the same lookahead is a competing action; save a state that
				// resumes the scan at it if this reduction leads to an error.
				if (actionTableLookAhead != -1 && actionTableIndex + 2 < actionTable.length && actionTable[actionTableIndex + 2] == actionTableLookAhead) {
					ParserState parserState = new ParserState(state, sp,stateStack, nodeStack, actionTableIndex + 2, lookAhead);
					parserStateStack.addLast(parserState);
				}
				
				// get reduction data
				int reductionIndex = 3 * (action & 0x3FFF);
				
				// Three shorts per rule: node id, goto table index and right-hand side length,
				// e.g. rule 4 uses entries 12, 13 and 14.
				int length = reductionTable[reductionIndex + 2];
				int nodeId = reductionTable[reductionIndex];

				// check node stack
				sp -= length;
				
				// Popping below the start state ends the parse without a result.
				if (sp < 1) {
					done = true;
					break;
				}

				if (length >= 1) {
					// A trailing empty list from an empty reduction is not counted as a child.
					if (nodeStack[sp + length - 2] == EMPTY_ARRAY) {
						length--;
					}
				}
				// nodeId == -1: collect the children into a list instead of
				// creating a node
				if (nodeId == -1) {

					if (length == 0) {
						// The shared empty marker stands for "no children"; it is neither a Node
						// nor a list, so later reductions add nothing for it.
						nodeStack[sp - 1] = EMPTY_ARRAY;
					} else {
						int limit = sp - 1 + length;
						Object lastElement = nodeStack[limit - 1];

						assert lastElement != EMPTY_ARRAY;

						LinkedList<Object> list;
						// A trailing list is reused, or copied while a saved state may hold it, and the
						// earlier children are prepended back to front, so source order is kept; nulls
						// are dropped.
						if (lastElement instanceof LinkedList<?>) {
							list = parserStateStack.isEmpty() ? (LinkedList<Object>) lastElement : new LinkedList<Object>((LinkedList<Object>) lastElement);
							for (int i = limit - 2; i >= sp - 1; i--) {
								Object toAdd = nodeStack[i];
								if (toAdd != null) {
									list.offerFirst(toAdd);
								}
							}
						} else {
							list = new LinkedList<Object>();
							for (int i = sp - 1; i < limit; i++) {
								Object toAdd = nodeStack[i];
								if (toAdd != null) {
									list.add(toAdd);
								}
							}
						}

						nodeStack[sp - 1] = list;
					}
				}
				// create a new inner node holding the children
				else if ((nodeId & DELETABLE) == 0 || length != 1) {
					// The DELETABLE bit with exactly one child skips creating a node; all
					// other cases build one.
					InnerNode node = (InnerNode) nodes[nodeId & 0x7FFF].clone(null);

					int limit = sp - 1 + length;
					for (int i = sp - 1; i < limit; i++) {
						Object child = nodeStack[i];
						// PRECIOUS node
						if (child instanceof Node) {
							node.addChild((Node) child);
						}
						// array possibly created by iteration
						else if (child instanceof LinkedList<?>) {
							LinkedList<Object> list = (LinkedList<Object>) child;
							node.addChildren(list);
						}
					}
					node.fitToSize();

					// store node
					nodeStack[sp - 1] = node;
				}

				else {
					// walk through list and add nodes to the stub
					if (nodeStack[sp - 1] instanceof LinkedList<?>) {

						// Only a list is wrapped; a single plain node stays on the stack
						// unchanged.
						InnerNode node = (InnerNode) nodes[nodeId & 0x7FFF]
								.clone(null);
						LinkedList<Object> list = (LinkedList<Object>) nodeStack[sp - 1];

						node.addChildren(list);

						Node child;

						if (node.size() == 1) {
							child = node.getChildAt(0);
						} else {
							child = null;
						}

						// remove unnecessary node
						if (node.size() == 1 && child instanceof InnerNode) {
							nodeStack[sp - 1] = child;
						} else {
							nodeStack[sp - 1] = node;
						}
					}
				}

				// current state is now the top of the stack
				state = stateStack[sp - 1];

				// do goto action
				short[] gotoTable = gotoTables[reductionTable[reductionIndex + 1]];

				// look for appropriate branch
				int j;
				for (j = 0; j < gotoTable.length; j += 2) {
					if (gotoTable[j] == state || gotoTable[j] == -1) {
						state = gotoTable[j + 1];
						break;
					}
				}
				// perform branch?
				if (j < gotoTable.length) {

					// write new state to the top of the stack
					stateStack[sp++] = state;
				}

				break;
			}

			// accept
			case ACCEPT:
				done = true;
				result = true;
				// Accept requires exactly the start state plus one symbol, whose node is returned
				// as the root.
				assert sp == 2;
				break;

			// error
			case ERROR:
				// retry a weak token with its alternate token
				if (isWeak) {
					// First retry the same input as the alternate token before backtracking.
					lookAhead = m_Lexer.getAlternateToken();
					isWeak = false;
					break;
				}
				// backtrack to the last saved parser state
				if (!parserStateStack.isEmpty()) {
					// The most recently saved state is restored first: lexer position, lookahead,
					// both stacks and the action scan index.
					ParserState parserState = parserStateStack.removeLast();
					m_Lexer.gotoPosition(parserState.lexerPosition);
					isWeak = false;
					lookAhead = parserState.lookAhead;
					actionTableStartIndex = parserState.actionTableIndex;
					sp = parserState.sp;
					state = parserState.state;
					System.arraycopy(parserState.stateStack, 0, stateStack, 0, sp - 1);
					System.arraycopy(parserState.nodeStack, 0, nodeStack, 0, sp - 1);
					stateStack[sp - 1] = state;
					break;
				}
				done = true;
				break;
			default:
				break;
			}
		} while (!done);

		// Releases every lexer mark still held, on success and on failure.
		while (!parserStateStack.isEmpty()) {
			ParserState parserState = parserStateStack.removeFirst();
			parserState.releasePosition();
		}

		if (!result) {
			// An ERROR_TOKEN lookahead is reported as InvalidToken, and not at all when the lexer
			// already had a fatal error; anything else is a SyntaxError.
			if (lookAhead != Lexer.ERROR_TOKEN) {

				m_Msg.log(MessageReporter.ERROR, m_Lexer.getPosition(), "SyntaxError");
 				
			}
			else if (!m_Lexer.hasFatalError()) {
				m_Msg.log(MessageReporter.ERROR, m_Lexer.getPosition(),	"InvalidToken");
			}

			return null;
		}
		// return the root node
		return (InnerNode) nodeStack[sp - 2];
	}

	// ------------------------------------------------------------------

	private static final Object[] EMPTY_ARRAY = new Object[0];

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * The node prototypes which are cloned when building the tree
	 * </p>
	 */
	private final Node[] nodes;
	/**
	 * <p>
	 * The action tables for the parser.
	 * </p>
	 */

	private final short[][] actionTables;
	/**
	 * <p>
	 * The goto tables for the parser
	 * </p>
	 */
	private final short[][] gotoTables;

	/**
	 * <p>
	 * The reduction table
	 * </p>
	 */
	private final short[] reductionTable;

	/**
	 * <p>
	 * The stack size
	 * </p>
	 */
	private final int STACK_SIZE = 16384;

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Mask to extract shift information from action table entry
	 * </p>
	 */
	public static final int SHIFT = 0x4000;

	/**
	 * <p>
	 * Mask to extract reduce information from action table entry
	 * </p>
	 */
	public static final int REDUCE = 0x8000;

	/**
	 * <p>
	 * Mask to extract accept information from action table entry
	 * </p>
	 */
	public static final int ACCEPT = 0xC000;

	/**
	 * <p>
	 * 0, action table entry means error
	 * </p>
	 */
	public static final short ERROR = 0;
	/**
	 * <p>
	 * Marks a node as deletable.
	 * </p>
	 */
	public static final int DELETABLE = 0x8000;

}
