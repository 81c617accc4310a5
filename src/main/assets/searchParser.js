// Reads a search results page: se_par (videos), se_par_pl (playlists), se_par_channel (channels),
// se_par_trending (videos). Each takes {html} and returns the JSON text {"results":[...],"nextPageUrl":...};
// nextPageUrl is left out on the last page. Plain ES5 string/regex code.
function sp_un(s) {
    return s.replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"').replace(/&#39;/g, "'").replace(/&amp;/g, '&');
}
function sp_get(s, re) { var m = re.exec(s); return m ? sp_un(m[1]) : ''; }
function sp_num(s) { return parseInt(s.replace(/[^0-9]/g, ''), 10) || 0; }
function sp_time(s) {
    var p = s.split(':'), t = 0;
    for (var i = 0; i < p.length; i++) { t = t * 60 + (parseInt(p[i], 10) || 0); }
    return t;
}
function sp_list(html, kind, read) {
    var parts = html.split('<li class="yt-lockup yt-lockup-' + kind + '"'), out = {results: []};
    for (var i = 1; i < parts.length; i++) { out.results.push(read(parts[i])); }
    var next = sp_get(html, /<a class="next" href="([^"]*)"/);
    if (next) { out.nextPageUrl = next; }
    return JSON.stringify(out);
}
function se_par(o) {
    return sp_list(o.html, 'video', function (s) {
        return {id: sp_get(s, /data-context-item-id="([^"]*)"/), title: sp_get(s, / title="([^"]*)"/),
            user: sp_get(s, /yt-lockup-byline"><a [^>]*>([^<]*)</), image: sp_get(s, /<img src="([^"]*)"/),
            duration: sp_time(sp_get(s, /class="video-time">([^<]*)</)), date: sp_get(s, /yt-lockup-meta-info"><li>([^<]*)</),
            description: sp_get(s, /yt-lockup-description">([^<]*)</), view: sp_num(sp_get(s, /<li>([^<]*) views</))};
    });
}
function se_par_trending(o) { return se_par(o); }
function se_par_pl(o) {
    return sp_list(o.html, 'playlist', function (s) {
        return {id: sp_get(s, /data-list-id="([^"]*)"/), title: sp_get(s, / title="([^"]*)"/),
            user: sp_get(s, /yt-lockup-byline"><a [^>]*>([^<]*)</), image: sp_get(s, /<img src="([^"]*)"/),
            videoCount: sp_num(sp_get(s, /video-count-label"><b>([^<]*)</))};
    });
}
function se_par_channel(o) {
    return sp_list(o.html, 'channel', function (s) {
        return {id: sp_get(s, /data-channel-external-id="([^"]*)"/), user: sp_get(s, /href="\/user\/([^"]*)"/),
            title: sp_get(s, / title="([^"]*)"/), subCount: sp_num(sp_get(s, /yt-subscriber-count">([^<]*)</)),
            image: sp_get(s, /<img src="([^"]*)"/), videoCount: sp_num(sp_get(s, /<li>([^<]*) videos</))};
    });
}
