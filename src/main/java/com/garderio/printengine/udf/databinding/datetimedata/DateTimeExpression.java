/*
 * Holds a date-time format as a collection of tokens, each placed at a character index, and keeps
 * those indexes consistent as tokens are inserted or removed. addToken splits any literal that
 * spans the insertion point and shifts later tokens right, while removeToken shifts them back
 * left. getFormat and getValue sort the tokens by index and join each token's command or display
 * value. Serialization writes a count, then per token its type GUID, index and own payload, which
 * deserialize reads back in that order.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class DateTimeExpression extends AbstractCollection<DateTimeToken> implements IUdfSerializable, Cloneable
{
    /**
     * Unsorted backing list; order comes only from each token's index, and size, iterator and the
     * inherited collection queries all read this list.
     */
    public ArrayList tokens = new ArrayList();

    public synchronized void addToken(DateTimeToken token)
    {
        addToken(token, true);
    }

    public synchronized void addToken(DateTimeToken token, boolean updateIndexes)
    {
        // Collects tokens whose span strictly contains the new index, so a token that starts or
        // ends exactly there is not split.
        java.util.ArrayList ancestorTokens = new java.util.ArrayList();

        for (DateTimeToken t : (Iterable<DateTimeToken>) this.tokens)
        {
            if (t.getIndex() < token.getIndex() && t.getIndex() + t.getLength() > token.getIndex())
            {
                ancestorTokens.add(t);
            }

        }

        java.util.ArrayList newTokens = new java.util.ArrayList();

        // Split the literal tokens that span the insertion point.
        for (DateTimeToken t : (Iterable<DateTimeToken>) ancestorTokens)
        {
            // Only literal text can be split; landing inside any other token kind aborts the
            // insertion with a RuntimeException.
            if (!(t instanceof LiteralToken))
            {
                throw new RuntimeException("Invalid placement of token.");
            }

            LiteralToken literalToken = (LiteralToken) t;
            // Example: literal "ab-cd" at 0 and a new token at 2 with length 3 give a suffix
            // literal "-cd" at 5, and the original is cut to "ab".
            LiteralToken newLiteralToken =
                    new LiteralToken(
                            literalToken.getValue().substring(token.getIndex() - literalToken.getIndex()),
                            token.getIndex() + token.getLength());
            literalToken.setValue(
                    literalToken.getValue().substring(0, token.getIndex() - literalToken.getIndex()));

            newTokens.add(newLiteralToken);
        }

        // Existing tokens at or after the insertion point move right by the new token's length;
        // the split-off literals and the new token are added only afterwards, so their final
        // indexes are not shifted again.
        if (updateIndexes)
        {
            for (DateTimeToken t : this)
            {
                if (t.getIndex() >= token.getIndex())
                {
                    t.setIndex(t.getIndex() + token.getLength());
                }
            }
        }

        for (DateTimeToken t : (Iterable<DateTimeToken>) newTokens)
        {
            tokens.add(t);
        }
        tokens.add(token);

    }

    public void clear()
    {
        tokens.clear();
    }

    public DateTimeExpression clone()
    {
        DateTimeExpression clone;
        {
            clone = null;
            try
            {
                // Object.clone copies only the list reference, so the list is rebuilt below from
                // clones of each token, letting edits to the copy leave this expression untouched.
                clone = (DateTimeExpression) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
                return null;
            }

            if (tokens != null)
            {
                clone.tokens = new java.util.ArrayList();
                for (DateTimeToken token : (Iterable<DateTimeToken>) tokens)
                {
                    clone.tokens.add(token.clone());
                }
            }
        }

        return clone;
    }

    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
            throws IOException
    {
        // Tokens are appended to the existing list, so deserializing into a non-empty expression
        // keeps its old tokens.
        int numTokens = reader.readUdfInt();

        for (int i = 0; i < numTokens; i++)
        {
            DateTimeToken token = null;

            UUID typeId = reader.readUdfGuid();
            int startIndex = reader.readUdfInt();
            if (typeId.equals(CommandToken.TOKEN_GUID))
            {
                token = new CommandToken();
            }
            else if (typeId.equals(LiteralToken.TOKEN_GUID))
            {
                token = new LiteralToken();
            }

            token.deserialize(reader, context);
            // The index read before the payload is applied last, replacing the -1 a LiteralToken
            // starts with.
            token.setIndex(startIndex);
            tokens.add(token);
        }

    }

    public String getFormat()
    {
        StringBuilder sb = new StringBuilder();
        // Equal indexes count as the same element in this set, so only the first token added at a
        // given index is kept.
        TreeSet sortedTokens = new TreeSet(new FormatIndexComparator());
        sortedTokens.addAll(tokens);
        for (DateTimeToken token : (Iterable<DateTimeToken>) sortedTokens)
        {
            sb.append(token.getCommand());
        }
        return sb.toString();
    }

    public List<DateTimeToken> getTokens()
    {
        return tokens;
    }

    public String getValue()
    {
        StringBuilder sb = new StringBuilder();
        TreeSet sortedTokens = new TreeSet(new ValueIndexComparator());
        sortedTokens.addAll(tokens);
        for (DateTimeToken token : (Iterable<DateTimeToken>) sortedTokens)
        {
            sb.append(token.getValue());
        }
        return sb.toString();
    }

    public Iterator<DateTimeToken> iterator()
    {
        return getTokens().iterator();
    }

    public synchronized void removeToken(DateTimeToken token)
    {
        removeToken(token, true);
    }

    public synchronized void removeToken(DateTimeToken token, boolean updateIndexes)
    {
        // Removes by equals; later tokens then move left by the removed length, e.g. removing a
        // length-3 token at 2 moves a token at 5 to 2.
        tokens.remove(token);

        if (updateIndexes)
        {
            for (DateTimeToken t : this)
            {
                if (t.getIndex() >= token.getIndex())
                {
                    t.setIndex(t.getIndex() - token.getLength());
                }
            }
        }

    }

    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
            throws IOException
    {
        // A null list is written as a zero count so the reader still finds a count first.
        if (tokens == null)
        {
            writer.writeUdfInt(0);
            return;
        }
        else
        {
            writer.writeUdfInt(tokens.size());
        }


        for (DateTimeToken token : (Iterable<DateTimeToken>) tokens)
        {
            writer.writeUdfGuid(token.getTypeId());
            writer.writeUdfInt(token.getIndex());
            token.serialize(writer, context);
        }

    }

    public int size()
    {
        return getTokens().size();
    }

    public String toString()
    {
        return getValue();
    }
}
