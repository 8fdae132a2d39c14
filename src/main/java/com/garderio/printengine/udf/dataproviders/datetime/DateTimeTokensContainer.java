package com.garderio.printengine.udf.dataproviders.datetime;

import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Container for storing DateTimeToken objects. Inserting and deleting tokens adjusts adjacent
 * tokens as necessary.
 */
public class DateTimeTokensContainer implements Cloneable {
  /**
   * Tokens stay in the order they were added, not sorted by index, and getValue and formatValue
   * join them in that list order.
   */
  public ArrayList tokens = new ArrayList();

  /**
   * Adds the specified token to the container.
   * @param token The token to add.
   */
  public synchronized void addToken(DateTimeToken token) {
    addToken(token, true);
  }

  /**
   * Adds the specified token to the container.
   * @param token The token to add.
   * @param adjustIndices Indicates if the indices the tokens in the tokens
   * collection after the specified token should be adjusted.
   */
  public synchronized void addToken(DateTimeToken token, boolean adjustIndices) {
   // Collects the tokens that start before the new token's index and run past it, so the new token
   // lands inside them.
   ArrayList list = new ArrayList();

    // We first need to split any tokens we're going to overwrite.
    for (Iterator iter = tokens.iterator(); iter.hasNext(); )
    {
      DateTimeToken t = (DateTimeToken) iter.next();

      // Example: a token at index 2 with length 5 covers 2 to 6, so a new token at index 4 falls
      // inside it.
      if (t.getIndex() < token.getIndex() && t.getIndex() + t.getLength() > token.getIndex())
      {
        list.add(t);
      }
    }

    ArrayList literals = new ArrayList();

    for (Iterator iter = list.iterator(); iter.hasNext(); )
    {
      DateTimeToken t = (DateTimeToken) iter.next();

      // Only a literal can be split around an inserted token. Any other straddled token throws
      // before the list is changed.
      if (!(t instanceof LiteralToken))
      {
        throw new RuntimeException("Invalid placement of token.");
      }
      // Re-creates the literal's tail, from the insertion point on, just after the new token.
      // Example: "ab-cd" at 2, new token at 4 with length 3, gives tail "-cd" at 7.
      literals.add(new LiteralToken(t.getValue().substring(token.getIndex() - t.getIndex()), token.getIndex() + token.getLength()));
    }

    // Cuts each split literal down to its head, before the insertion point, in its list place.
    for (Iterator iter = list.iterator(); iter.hasNext(); )
    {
      DateTimeToken t = (DateTimeToken) iter.next();
      tokens.set(tokens.indexOf(t), new LiteralToken(t.getValue().substring(0, token.getIndex() - t.getIndex()), t.getIndex()));
    }

    if (adjustIndices)
    {
      for (Iterator iter = tokens.iterator(); iter.hasNext(); )
      {
        DateTimeToken t = (DateTimeToken) iter.next();

        // Runs before the new token and tail literals are added, so they are not shifted
        // themselves. A token at exactly the insertion index also moves right.
        if (t.getIndex() >= token.getIndex())
        {
          t.setIndex(t.getIndex() + token.getLength());
        }
      }
    }
    tokens.add(token);
    tokens.addAll(literals);
  }

  /**
   * Clears all tokens from the container.
   */
  public synchronized void clearTokens() {
    tokens.clear();
  }

  /**
   * Returns a deep clone of this object.
   * @return A clone of this object.
   */
  @Override
  public synchronized DateTimeTokensContainer clone()
  {
    DateTimeTokensContainer copy = null;
    try
    {
      copy = (DateTimeTokensContainer) super.clone();
    } catch (CloneNotSupportedException e)
    {
      // Can't happen.
      throw new InternalError("Unabe to create clone of super");
    }

    // The field is public and may have been set to null.
    if (tokens == null)
    {
      return copy;
    }

    // The shallow copy shares the token list, so give the clone its own list.
    copy.tokens = new ArrayList();
    // Each token is cloned, so the copy shares no token objects with this container.
    for (Iterator iter = tokens.iterator(); iter.hasNext(); )
    {
      DateTimeToken token = (DateTimeToken)iter.next();
      copy.tokens.add(token.clone());
    }
    return copy;
  }

  /**
   * Builds a string from the commands of the tokens in the container.
   * @param timestamp The timestamp; not used when building the string.
   * @return A string made of the commands of the tokens.
   */
  public synchronized String formatValue(Date timestamp) {
    StringBuilder sb = new StringBuilder();

    ArrayList tokensLocal = new ArrayList(tokens);
    for (Iterator iter = tokensLocal.iterator(); iter.hasNext(); )
    {
      DateTimeToken token = (DateTimeToken)iter.next();
      sb.append(token.getCommand());
    }

    return sb.toString();
  }

  /**
   * Gets the list of date/time tokens that make up the value.
   */
  public List<DateTimeToken> getTokens()
  {
    // Returns the live list without taking the lock. Changes made through it skip index
    // adjustment.
    return tokens;
  }

  /**
   * Gets a string built from the values of the tokens in the container.
   * @return A string made of the values of the tokens.
   */
  public synchronized String getValue() {
    StringBuilder sb = new StringBuilder();

    ArrayList tokensLocal = new ArrayList(tokens);

    for (Iterator iter = tokensLocal.iterator(); iter.hasNext(); )
    {
      DateTimeToken token = (DateTimeToken)iter.next();
      sb.append(token.getValue());
    }

    return sb.toString();
  }

  /**
   * Removes the specified token from the container.
   * @param token The token to remove.
   */
  public synchronized void removeToken(DateTimeToken token) {
    removeToken(token, true);
  }

  /**
   * Removes the specified token from the container.
   * @param token The token to remove.
   * @param adjustIndices Indicates if the indices the tokens in the tokens
   * collection after the specified token should be adjusted.
   */
  public synchronized void removeToken(DateTimeToken token, boolean adjustIndices) {
    tokens.remove(token);

    if (!adjustIndices)
    {
      return;
    }

    // Otherwise, we need to adjust the after tokens.
    for (Iterator iter = tokens.iterator(); iter.hasNext(); )
    {
      DateTimeToken t = (DateTimeToken)iter.next();
      // The removed token's own index and length decide the shift. The result of remove is not
      // checked, so the shift is applied whether or not the token was in the list.
      if (t.getIndex() >= token.getIndex())
      {
        t.setIndex(t.getIndex() - token.getLength());
      }
    }
  }

  @Override
  public String toString() {
    return getValue();
  }
}
